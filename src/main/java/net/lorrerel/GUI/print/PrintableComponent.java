package net.lorrerel.GUI.print;

import java.awt.Component;

import net.lorrerel.GUI.events.PrintComponentListener;

import org.w3c.dom.Document;

/**
 * Schnittstelle für druckbare Komponenten.
 *
 */
public interface PrintableComponent
{
  /**
   * Wandelt diese Komponente in einen XML-Dom-Baum um.
   * @param document Das XML-Document, in dem erstellt werden
   *        soll.
   * @param listener Bei Kapselung in Objekte, die aufwändig sind, die
   *        Dokumente zu schreiben, kann hiermit eine Anfrage
   *        stattfinden, ob die Methode noch durchlaufen werden soll
   *        oder diese abgebrochen werden soll.
   */
  void printToXML(Document document, PrintComponentListener listener);

  /**
   * Liefert die zugehörige <I>Component</I>.
   * @return Die Component
   */
  Component getComponent();

}
