/*
 * Turns an array of item id pairs into bytes for SWT drag and drop and reads them back.
 * javaToNative validates the array, writes a count followed by two longs per pair, and hands the
 * bytes to ByteArrayTransfer. nativeToJava reverses this and returns null for short or
 * inconsistent data. One shared instance carries the single registered type.
 */
package com.selsavio.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drag and drop transfer for order items. Only the ids of each item cross the transfer, as an
 * array of OrderItemWrapper; the receiver looks the items up again in the order buffer.
 */
public class OrderItemsTransfer extends ByteArrayTransfer {

	/**
	 * The ids of one dragged item: the trueid of its order and the item's own key, -1 where
	 * absent.
	 */
	public static class OrderItemWrapper {
		public long trueid;
		public long itemPk;

		public OrderItemWrapper(long trueid, long itemPk) {
			this.trueid = trueid;
			this.itemPk = itemPk;
		}
	}

	private static final String TYPE_NAME = "selsavio_order_items_transfer";
	/**
	 * Registered once when the class loads, under a name that drag source and drop target share.
	 */
	private static final int TYPE_ID = registerType(TYPE_NAME);

	private static final OrderItemsTransfer instance = new OrderItemsTransfer();

	private OrderItemsTransfer() {
	}

	public static OrderItemsTransfer getInstance() {
		return instance;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected boolean validate(Object object) {
		if (!(object instanceof OrderItemWrapper[]))
			return false;
		// Null entries are refused because javaToNative reads both fields of every wrapper.
		for (OrderItemWrapper wrapper : (OrderItemWrapper[]) object) {
			if (wrapper == null)
				return false;
		}
		return true;
	}

	/**
	 * Writes the number of wrappers, then the trueid and item key of each.
	 */
	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		if (!validate(object) || !isSupportedType(transferData))
			return;

		OrderItemWrapper[] wrappers = (OrderItemWrapper[]) object;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Two wrappers take 4 + 2 * 16 = 36 bytes; an empty array is valid and writes only the
			// count 0.
			out.writeInt(wrappers.length);
			for (OrderItemWrapper wrapper : wrappers) {
				out.writeLong(wrapper.trueid);
				out.writeLong(wrapper.itemPk);
			}
			out.close();
			super.javaToNative(bytes.toByteArray(), transferData);
		} catch (IOException e) {
			// Nothing is set, so the drop receives no data and is refused.
		}
	}

	/**
	 * Reads back what javaToNative wrote; returns null when the data is missing or malformed.
	 */
	@Override
	protected Object nativeToJava(TransferData transferData) {
		if (!isSupportedType(transferData))
			return null;

		byte[] buffer = (byte[]) super.nativeToJava(transferData);
		if (buffer == null)
			return null;

		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
			int count = in.readInt();
			// Each wrapper needs 16 bytes, so a count above length / 16 cannot be real and is
			// refused before the array is allocated; 36 bytes allow at most 2.
			if (count < 0 || count > buffer.length / 16)
				return null;
			OrderItemWrapper[] wrappers = new OrderItemWrapper[count];
			for (int i = 0; i < count; i++) {
				long trueid = in.readLong();
				long itemPk = in.readLong();
				wrappers[i] = new OrderItemWrapper(trueid, itemPk);
			}
			in.close();
			return wrappers;
		} catch (IOException e) {
			// A truncated buffer ends in an EOFException and comes out here as null.
			return null;
		}
	}
}
