/*
 * Holds the outcome of a phonetic search, an overall score plus a list of hits, and builds it from
 * an XML document. parse reads the document root, turns each "hit" child into a Hit from its
 * phraseRef, score, startMs and endMs elements, and then reads an optional top-level score.
 * EMPTY_RESULT marks the absence of a result with a NaN score and no hits, and isEmptyResult
 * detects exactly that pair.
 */
package com.dratetro.workgroup.gui.model.search;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.common.XMLHelper;

public class PhoneticSearchResult
{
	/**
	 * Shared instance whose hit list is the Collections empty list, so adding to the list from
	 * getHits throws UnsupportedOperationException.
	 */
	public static final PhoneticSearchResult EMPTY_RESULT =
			new PhoneticSearchResult(Float.NaN, Collections.<Hit>emptyList());
	
	private float score;
	private List<Hit> hits;
	
	public PhoneticSearchResult(float score, List<Hit> hits)
	{
		this.score = score;
		this.hits = hits;
	}
	
	public float getScore()
	{
		return score;
	}
	
	public List<Hit> getHits()
	{
		return hits;
	}
	
	/**
	 * Both tests must hold; a parsed document with no hits and no top-level score gets score 0, so
	 * it does not count as empty.
	 */
	public boolean isEmptyResult()
	{
		return Float.isNaN(score) && hits.isEmpty();
	}

	public static PhoneticSearchResult parse(Reader reader) throws Exception
	{
		XMLHelper result = XMLHelper.getDocumentRoot(reader);
		// A document with no hit element keeps this immutable empty list instead of a new
		// ArrayList.
		List<Hit> hits = Collections.emptyList();
		if (result.hasChild("hit"))
		{
			XMLHelper[] hitsElements = result.getChildrenByTagName("hit");
			hits = new ArrayList<Hit>(hitsElements.length);
			for (XMLHelper hitsElement : hitsElements)
			{
				// mediaId, fileMobId, startTimeCode and trackType are not read from the XML; every
				// parsed hit carries empty strings for them.
				String mediaId = "";
				String fileMobId = "";
				int phraseRef = Integer.parseInt(hitsElement.getChildByTagName("phraseRef").getContent());
				float score = Float.parseFloat(hitsElement.getChildByTagName("score").getContent());
				double startMillis = Double.parseDouble(hitsElement.getChildByTagName("startMs").getContent());
				// The duration is "endMs" less startMs, and "endMs" must parse as an
				// int while startMs may be fractional.
				int durationMillis = (int) Math.round(Integer.parseInt(hitsElement.getChildByTagName("endMs").getContent()) - startMillis);
				String startTimeCode = "";
				String trackType = "";
				hits.add(new Hit(mediaId, fileMobId, phraseRef, score, startMillis, durationMillis, startTimeCode, trackType));
			}
		}
		// A missing top-level score becomes 0 rather than NaN.
		float score = 0;
		if (result.hasChild("score"))
			score = Float.parseFloat(result.getChildByTagName("score").getContent());
		return new PhoneticSearchResult(score, hits);
	}
	
	public static class Hit
	{
		private String mediaId;
		private String fileMobId; 
		private int phraseRef;
		private float score;
		private double startMillis;
		private int durationMillis;
		private String startTimeCode;
		private String trackType;
		
		public Hit( final String mediaId,final String fileMobId,final int phraseRef,final float score,
					final double startMillis,final int durationMillis,final String startTimeCode,final String trackType)
		{
			super();
			this.mediaId = mediaId;
			this.fileMobId = fileMobId;
			this.phraseRef = phraseRef;
			this.score = score;
			this.startMillis = startMillis;
			this.durationMillis = durationMillis;
			this.startTimeCode = startTimeCode;
			this.trackType = trackType;
		}

		public String getMediaId()
		{
			return mediaId;
		}
		
		public String getFileMobId()
		{
			return fileMobId;
		}
		
		public int getPhraseRef()
		{
			return phraseRef;
		}
		
		public float getScore()
		{
			return score;
		}
		
		public double getStartMillis()
		{
			return startMillis;
		}
		
		public int getDurationMillis()
		{
			return durationMillis;
		}
		
		public String getStartTimeCode()
		{
			return startTimeCode;
		}
		
		public String getTrackType()
		{
			return trackType;
		}

		@Override
		public String toString()
		{
			return "Hit{" + "mediaId='" + mediaId + '\'' + ", fileMobId='" + fileMobId + '\'' + ", phraseRef="
					+ phraseRef + ", score=" + score + ", startMillis=" + startMillis + ", durationMillis=" +
					durationMillis + ", startTimeCode='" + startTimeCode + '\'' + ", trackType='" + trackType + '\''
					+ '}';
		}
	}

	@Override
	public String toString()
	{
		return "PhoneticSearchResult{" + "score=" + score + ", hits=" + hits + '}';
	}
}
