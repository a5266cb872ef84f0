/*
 * Supplies the text and icon for each box and item row of an order tree. Weights are shown in the
 * weight units currently set in Preferences, and both icons are fetched once in the constructor.
 */
package com.selsavio.ui.orders;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.config.Preferences;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderItem;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

public class BoxItemColumnLabelProvider extends ColumnLabelProvider {

	protected final int columnIndex;

	private Image boxIcon;
	private Image itemIcon;

	public BoxItemColumnLabelProvider(OrderOptionsController viewOptions,int columnIndex) {
		this.columnIndex = columnIndex;
		boxIcon = SWTResourceManager.getImage(OrdersComposite.class,"product_16.png");
		itemIcon = SWTResourceManager.getImage(OrdersComposite.class,"sale_16.png");
	}

	/* Overridden */
	@Override
	public void dispose() {
		// Only the references are dropped; the images themselves are not disposed here.
		if(boxIcon != null) {
			boxIcon = null;
		}
		
		if(itemIcon != null) {
			itemIcon = null;
		}
		
		super.dispose();
	}
	
	@Override
	public String getText(Object element) {
		if(element instanceof OrderBox) {
			OrderBox b = (OrderBox) element;
			// Box numbers start at zero but are shown from one, so box 0 reads "Box 1". The weight
			// has two decimals and is followed by the unit abbreviation.
			return String.format("Box %d (%s %s)", b.getBoxNumber().asInt() + 1, b.getEffectiveWeight().toStringWithDecimals(Preferences.getInstance().getWeightUnits(),2,"?"),Preferences.getInstance().getWeightUnits().getAbbreviation()); 
		}
		else if(element instanceof OrderItem) {
			OrderItem i = (OrderItem) element;
			return String.format("%d x %s (%s %s ea.)", i.getQuantity().asInt(0), i.getPartNumber().toString("<unknown>"),i.getEffectiveUnitWeight().toStringWithDecimals(Preferences.getInstance().getWeightUnits(), 2,"?"),Preferences.getInstance().getWeightUnits().getAbbreviation());
		}
		// Any element other than a box or an item is rejected, here and in getImage.
		throw new IllegalStateException("Unexpected element type.");

	}

	@Override
	public Image getImage(Object element) {
		if(element instanceof OrderBox)
			return boxIcon;
		else if(element instanceof OrderItem) {
			return itemIcon;
		}

		throw new IllegalStateException("Unexpected element type.");
	}


}
