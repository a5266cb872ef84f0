package com.selsavio.util.gui;

/**
 * Cell value rendered as an underlined blue HTML label.
 */
public class UnderlinedCellString
{
    String content;

    public UnderlinedCellString(String text)
    {
        this.content = text;
    }

    @Override
    public String toString()
    {
        // Text is inserted unchanged inside the tags.
        return "<HTML><U><FONT COLOR=\"BLUE\">" + content
                + "</FONT></U></HTML>";
    }
}
