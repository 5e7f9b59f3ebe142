/*
 * Holds one phonetic search term (phrases, optional language, a minutes/seconds window and whether
 * all or any phrases must match) as an immutable value. accept hands it to the visitor's
 * visitPhoneticSearchCondition. equals and hashCode cover all six instance fields, so two
 * conditions built from the same values compare equal. The static parsePhrases turns a raw query
 * string into the phrase list, using PhraseBuilder as a reusable buffer.
 */
package net.lorrerel.GUI.search.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of a phonetic search item.
 */
public class PhoneticSearchCondition implements SearchModelElement {

  public enum MatchType { ALL, ANY }

  private final String id;

  private final String phrases;
  private final String language;
  private final int withinMinutes;
  private final int withinSeconds;
  private final MatchType matchType;

  public static boolean devModeEnabled = false;

  public PhoneticSearchCondition(String id, String phrases, MatchType matchType) {
    // Leaves the language null and sets both window values to -1.
    this(id, phrases, null, -1, -1, matchType);
  }

  public PhoneticSearchCondition(String id, String phrases, String language, int withinMinutes, int withinSeconds, MatchType matchType) {
    this.id = id;
    this.phrases = phrases;
    this.language = language;
    this.withinMinutes = withinMinutes;
    this.withinSeconds = withinSeconds;
    this.matchType = matchType;
  }

  public <T> T accept(SearchModelElementVisitor<T> visitor) {
    return visitor.visitPhoneticSearchCondition(this);
  }

  public String getIdentifier() {
    return id;
  }

  public String getPhrases() {
    return phrases;
  }

  public String getLanguage() {
    return language;
  }

  public int getWithinMinutes() {
    return withinMinutes;
  }

  public int getWithinSeconds() {
    return withinSeconds;
  }

  public MatchType getMatchType() {
    return matchType;
  }

  public boolean isDisplayOnlyCondition() {
    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    PhoneticSearchCondition that = (PhoneticSearchCondition) o;

    if (withinMinutes != that.withinMinutes) {
      return false;
    }
    if (withinSeconds != that.withinSeconds) {
      return false;
    }
    // String fields may be null: two nulls count as equal, while null against a value does not.
    if (id != null ? !id.equals(that.id) : that.id != null) {
      return false;
    }
    if (language != null ? !language.equals(that.language) : that.language != null) {
      return false;
    }
    if (matchType != that.matchType) {
      return false;
    }
    if (phrases != null ? !phrases.equals(that.phrases) : that.phrases != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Mixes exactly the fields equals compares, so equal conditions always share a hash code.
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (phrases != null ? phrases.hashCode() : 0);
    result = 31 * result + (language != null ? language.hashCode() : 0);
    result = 31 * result + withinMinutes;
    result = 31 * result + withinSeconds;
    result = 31 * result + (matchType != null ? matchType.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PhoneticSearchCondition{" +
        "id='" + id + '\'' +
        ", phrases='" + phrases + '\'' +
        ", language='" + language + '\'' +
        ", withinMinutes=" + withinMinutes +
        ", withinSeconds=" + withinSeconds +
        ", matchType=" + matchType +
        '}';
  }

  /**
   * Convert a query string into a list of phrases.
   */
  public static List<String> parsePhrases(String source) {
    List<String> phrases = new ArrayList<String>();
    // A capacity equal to the source length is enough for the longest possible phrase; a null
    // source throws NullPointerException here.
    PhraseBuilder b = new PhraseBuilder(source.length());
    // Holds the quote character that opened the current quoted phrase, or -1 when outside quotes.
    int quote = -1;
    for(int pos=0; pos<source.length(); pos++) {
        int ch = source.charAt(pos);
        if(ch=='\"' || ch=='\'') {
            // Only the same quote character closes a phrase; the other kind replaces it as the
            // open quote. Quote characters are never copied into a phrase. An opening quote does
            // not flush the buffer, so "ab\"cd ef\"" yields the single phrase "abcd ef".
            if(ch==quote) { // end quote
                if(!b.isEmpty()) phrases.add(b.phrase());
                quote = -1;
            } else {
                quote = ch; // start quote
            }
        } else {
            if(Character.isWhitespace(ch)) {
                // Example: foo "bar baz" qux gives foo, bar baz, qux; the space inside the quotes
                // is kept, and the ones outside split.
                if(quote==-1) {
                    if(! b.isEmpty()) phrases.add(b.phrase());
                } else {
                    b.append(ch);
                }
            } else {
                b.append(ch);
            }
        }
    }
    // Flushes the last phrase, including the rest of an unclosed quote, which is kept up to the
    // end of the string.
    if(! b.isEmpty()) {
        phrases.add(b.phrase());
    }
    return phrases;
  }

  /**
   * Collects characters of the current phrase; phrase() hands back the trimmed text and empties
   * the buffer for the next one.
   */
  protected static class PhraseBuilder {

      private StringBuilder b = new StringBuilder();

      protected PhraseBuilder(int capacity) {
          b = new StringBuilder(capacity);
      }

      public void append(int ch) {
          // parsePhrases reads characters into an int, so this overload narrows it back to a char
          // before appending.
          append((char)ch);
      }

      public void append(char ch) {
          b.append(ch);
      }

      public boolean isEmpty() {
          return b.length()==0;
      }

      public String phrase() {
          String phrase = b.toString();
          b.delete(0, b.length());
          return phrase.trim();
      }

      @Override
      public String toString() {
          return b.toString();
      }
  }
}
