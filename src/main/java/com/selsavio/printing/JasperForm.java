/*
 * Describes one printable form: its display name, file path, purchase link and preview images. It
 * also holds which secondary label module to use and up to five order and five box custom field
 * names, which FormTableWriter reads when filling page rows. The name and path are fixed at
 * construction; everything else is set later and stored as given, arrays included.
 */
package com.selsavio.printing;

import java.io.File;
import java.net.URL;

public class JasperForm
{
	/**
	 * Sizes the default custom field arrays. Setters accept arrays of any length, and
	 * FormTableWriter fills at most five columns, treating missing slots as null.
	 */
	public static int MAX_CUSTOM_FIELDS = 5;
	private final String name;			// the name of the form for the user
	private final String fileName;	// the fs path to the form
	private URL purchaseUrl;					// where the user can buy the form
	private byte[] previewMain;			// a preview image of the main form
	private byte[] previewColor;		// a preview of it in color
	private byte[] previewLogo;
	private byte[] previewTerms;

	private String secondaryLabel = null;
	private String[] orderCustomFields = new String[MAX_CUSTOM_FIELDS];
	private String[] boxCustomFields = new String[MAX_CUSTOM_FIELDS];
	
	public JasperForm(String name, String fileName)
	{
		this.name = name;
		this.fileName = fileName;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public String getDirectory()
	{
		File file = new File(fileName);
		// Returns the absolute parent directory with a trailing separator, so "forms/slip.jrxml"
		// yields the absolute path of "forms" plus the separator. It expects fileName to include a
		// parent directory.
		return file.getParentFile().getAbsolutePath() + File.separator;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setPreviewMain(byte[] preview)
	{
		previewMain = preview;
	}
	
	public void setPreviewColor(byte[] preview)
	{
		previewColor = preview;
	}
	
	public void setPreviewLogo(byte[] preview) {
		previewLogo = preview;
	}
	
	public void setPreviewTerms(byte[] preview) {
		previewTerms = preview;
	}
	
	public byte[] getPreviewMain()
	{
		return previewMain;
	}
	
	public byte[] getPreviewColor()
	{
		return previewColor;
	}
	
	public byte[] getPreviewLogo() {
		return previewLogo;
	}
	
	public byte[] getPreviewTerms() {
		return previewTerms;
	}
	
	
	
	/**
	 * The secondary label name is passed to ShipHandler to pick a SecondaryLabelModule; null by
	 * default.
	 */
	public final String getSecondaryLabel()
	{
		return secondaryLabel;
	}
	public final void setSecondaryLabel(String secondaryLabel)
	{
		this.secondaryLabel = secondaryLabel;
	}
	public final String[] getOrderCustomFields()
	{
		return orderCustomFields;
	}
	public final void setOrderCustomFields(String[] orderCustomFields)
	{
		this.orderCustomFields = orderCustomFields;
	}
	public final String[] getBoxCustomFields()
	{
		return boxCustomFields;
	}
	public final void setBoxCustomFields(String[] boxCustomFields)
	{
		this.boxCustomFields = boxCustomFields;
	}

	public URL getPurchaseUrl()
	{
		return purchaseUrl;
	}

	public void setPurchaseUrl(URL purchaseUrl)
	{
		this.purchaseUrl = purchaseUrl;
	}
}
