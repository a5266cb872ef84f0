/*
 * Supplies completion proposals for a JFace content-proposal field: each item code that starts
 * with the typed text becomes a proposal whose label and inserted content are the code itself. Its
 * description lists the item's unit weight, price and description, looked up once when the
 * proposal is built, so a failed lookup only leaves that proposal without a description.
 */
package com.selsavio.ui.createorder;

import com.selsavio.data.ItemDataList;
import com.selsavio.data.ItemPartData;
import com.selsavio.util.DBWeight;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class ProductContentProposalProvider implements IContentProposalProvider
{
  private static Logger log = Logger.getLogger(ProductContentProposalProvider.class);
  
  private class ProductProposal implements IContentProposal
  {
    private String code;
    
    private ItemPartData data;
    
    public ProductProposal(String code)
    {
      this.code = code;
      try
      {
        this.data = ItemDataList.getInstance().getData(code);
      }
      catch (Exception e)
      {
        log.error(e,e);
      }
    }
    
    @Override
    public String getContent()
    {
      return code;
    }

    @Override
    public int getCursorPosition()
    {
      // Places the cursor after the inserted code.
      return code.length();
    }

    @Override
    public String getDescription()
    {
      if (data == null)
      {
        // The item lookup failed, so no description is offered.
        return null;
      }
      return String.format("Unit Weight: %s LBS\nUnit Price: %s\nDescription: %s", data.getWeight().toStringWithDecimals(DBWeight.Unit.LBS, 2, "N/A"), data.getPrice().toString("N/A"), data.getDescription().toString("N/A"));
    }

    @Override
    public String getLabel()
    {
      return code;
    }
  }

  @Override
  public IContentProposal[] getProposals(String contents, int position)
  {
    ArrayList<String> codes;
    try
    {
      // The whole field text is used as the prefix, whatever the cursor position.
      codes = ItemDataList.getInstance().getCodesStartingWith(contents);
    }
    catch (SQLException e)
    {
      log.error(e,e);
      // A database failure yields no proposals rather than an error in the field.
      return new IContentProposal[]{};
    }
    IContentProposal[] r = new IContentProposal[codes.size()];
    int i = 0;
    for(String code : codes)
    {
      r[i++] = new ProductProposal(code);
    }
    return r;
  }

}
