/*
 * Text node viewer fixed to the text/html content type.
 */
package net.lorrerel.GUI.viewer;

public class HTMLNodeViewer extends TextNodeViewer
{
    public HTMLNodeViewer()
    {
        super("text/html");
    }
}
