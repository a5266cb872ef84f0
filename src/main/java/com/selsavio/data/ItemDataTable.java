/*
 * Serves as a singleton table model with one row per part code, fetching each cell on demand from
 * the ItemDataList singleton. The only row state is the codes list, which is loaded from
 * ItemDataList.getKnownCodes and sorted by the comparator of the active sort column. Most columns
 * are Column objects that wrap a FieldDescription. The description supplies the property accessor,
 * the header text, converters between the stored property and the editor value, and CSV
 * formatting. The weight unit and decimals are static and shared by every column, and
 * updateProductsFromItems fills blank fields of stored records from nontrivial items.
 */
package com.selsavio.data;

import com.selsavio.model.SemiAbstractTableModel;
import com.selsavio.util.DBWeight;
import com.selsavio.util.PropertyAccessor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class ItemDataTable extends SemiAbstractTableModel
{
    /**
     * Used by getValueAt, setValueAt and removeRows to log the exceptions they catch instead of
     * rethrowing.
     */
    private static Logger log = Logger.getLogger(ItemDataTable.class);

    /**
     * Maps each row index to a part code, and every column resolves its row through this list.
     * reloadCodes replaces it, while sort and removeRows change it in place.
     */
    public ArrayList<String> codes;

    /**
     * Static, so one setting applies to every table model and column; the weight header and the
     * weight CSV text both read it at call time.
     */
    public static DBWeight.Unit unitType = DBWeight.Unit.LBS;
    /**
     * Digits after the point, stored by setUnits and reported by getDecimals.
     */
    public static int decimals = 3;

    /**
     * Orders part codes by one property of their stored records, read through the given accessor
     * rather than by comparing the codes themselves.
     */
    private static class PropertyComparator implements Comparator<String>
    {
        private final PropertyAccessor propertyAccessor;

        public PropertyComparator(final PropertyAccessor propertyAccessor)
        {
            this.propertyAccessor = propertyAccessor;
        }

        @Override
        public int compare(final String code0, final String code1)
        {
            // A RuntimeException while loading either record returns 1, so the first code is
            // treated as greater no matter which lookup failed.
            ItemPartData dw0;

            try
            {
                dw0 = ItemDataList.getInstance().getData(code0);
            }
            catch (final RuntimeException e1)
            {
                return 1; // we will exclude this value
            }

            ItemPartData dw1;

            try
            {
                dw1 = ItemDataList.getInstance().getData(code1);
            }
            catch (final RuntimeException e1)
            {
                return 1; // like above
            }

            // Codes with no stored record sort before codes that have one, and two codes without
            // records compare equal.
            if (dw0 == null && dw1 != null)
            {
                return -1;
            }
            else if (dw1 == null && dw0 != null)
            {
                return 1;
            }
            else if (dw0 == null && dw1 == null)
            {
                return 0;
            }

            // Both values come from the same accessor and are compared with a raw compareTo. A
            // value that is not Comparable fails the cast with ClassCastException.
            final Comparable value1 = (Comparable<?>) this.propertyAccessor
                    .getValue(dw0);
            final Comparable value2 = (Comparable<?>) this.propertyAccessor
                    .getValue(dw1);

            return value1.compareTo(value2);
        }
    }

    /**
     * Generic column driven entirely by its FieldDescription. The converters are optional, and
     * when one is absent the value passes through unchanged.
     */
    private static class Column extends ProductTableColumn
    {
        private final FieldDescription description;

        public Column(final FieldDescription description)
        {
            this.description = description;
        }

        @Override
        public Class getColumnClass()
        {
            return this.description.getEditorValueClass();
        }

        @Override
        public String getColumnName()
        {
            return this.description.getDisplayName();
        }

        @Override
        public String getCsvValueFrom(final ItemPartData data) throws SQLException
        {
            // The CSV transformer receives the raw property value, not the editor value; without a
            // transformer the superclass formatting is used.
            return this.description.getToCsvString() != null
                    ? (String) this.description.getToCsvString().transform(
                            getValueFrom(data)
                            )
                    : super.getCsvValueFrom(data);
        }

        @Override
        public Object getValueFrom(final ItemDataTable owner, final int row) throws SQLException
        {
            // The row is mapped to a code through the owner's list, and a code without a stored
            // record yields a null cell rather than an error.
            final ItemPartData dw = ItemDataList.getInstance().getData(
                    owner.codes.get(row));

            if (dw == null)
                return null;

            final Object objectPropertyValue = getValueFrom(dw);
            Object editorValue = null;

            // Mirrors setValueAt: property values become editor values here, and editor values go
            // back through getEditorValueToProperty on the way in.
            if (this.description.getPropertyToEditorValue() != null)
            {
                editorValue = this.description.getPropertyToEditorValue()
                        .transform(objectPropertyValue);
            }
            else
            {
                editorValue = objectPropertyValue;
            }

            return editorValue;
        }

        @Override
        public Object getValueFrom(final ItemPartData dw)
        {
            final Object objectPropertyValue = this.description.getAccessor()
                    .getValue(dw);

            return objectPropertyValue;
        }

        @Override
        public boolean isEditable()
        {
            // Editability is decided without a specific item, so the
            // condition is matched against null.
            return this.description.getEditableCondition().matches(null);
        }

        @Override
        public void setValueAt(final Object editorValue,
            final ItemDataTable owner, final int row) throws SQLException
        {
            // getOrCreate means editing a row whose code has no record yet creates that record
            // before the value is set.
            final ItemPartData dw = ItemDataList.getInstance().getOrCreate(
                    owner.codes.get(row));

            Object propertyValue = null;

            if (this.description.getEditorValueToProperty() != null)
            {
                propertyValue = this.description.getEditorValueToProperty()
                        .transform(editorValue);
            }
            else
            {
                propertyValue = editorValue;
            }

            this.description.getAccessor().setValue(dw, propertyValue);
        }

        @Override
        public int getDefaultWidth()
        {
            // Falls back to 100 when the description gives no width.
            return this.description.getDefaultWidth() != null
                ? this.description.getDefaultWidth().intValue()
                : 100;
        }

        @Override
        public Comparator getComparator()
        {
            // Never returns null, so every Column is sortable by isColumnSortable. A new
            // comparator is built on each call.
            return new PropertyComparator(this.description.getAccessor());
        }
    }

    /**
     * Shows the row's code itself. The column is read-only, and its setValueAt ignores any input.
     */
    private static class _itemCode extends ProductTableColumn
    {
        // Orders codes alphabetically, nulls last.
        private final Comparator<String> comp = new Comparator<String>()
        {
            @Override
            public int compare(final String code0, final String code1)
            {
                // For example, ["B", null, "A"] sorts to ["A", "B", null].
                if (code0 == null)
                    return code1 == null ? 0 : 1;
                if (code1 == null)
                    return -1;
                return code0.compareTo(code1);
            }
        };

        @Override
        public Object getValueFrom(final ItemDataTable owner, final int row)
        {
            // The cell comes straight from the codes list without a record lookup, so rows show
            // their code even when no record exists.
            return owner.codes.get(row);
        }

        @Override
        public Object getValueFrom(final ItemPartData data) throws SQLException
        {
            return data.getPartNumber();
        }

        @Override
        public Class getColumnClass()
        {
            return String.class;
        }

        @Override
        public String getColumnName()
        {
            return "Part Number";
        }

        @Override
        public boolean isEditable()
        {
            return false;
        }

        @Override
        public void setValueAt(final Object val, final ItemDataTable owner,
            final int row) throws SQLException
        {
        }

        @Override
        public Comparator<String> getComparator()
        {
            return this.comp;
        }
    }

    /**
     * Weight column whose header and CSV text follow the static unitType instead of the
     * description's own name and CSV transformer.
     */
    private static class _itemWeight extends Column
    {
        public _itemWeight()
        {
            super(ItemPartData.getWeightFieldDescription());
        }

        @Override
        public String getColumnName()
        {
            // The header embeds unitType when it is built. That is why setUnits fires a structure
            // change, which makes the table rebuild its headers.
            return "Unit Weight (" + unitType + ")";
        }

        @Override
        public String getCsvValueFrom(final ItemPartData data) throws SQLException
        {
            // The cast assumes the weight accessor returns a DBWeight; the text is rendered in the
            // current unitType.
            final DBWeight w = (DBWeight) getValueFrom(data);
            return w.toStringWithUnitDecimals(unitType, "");
        }
    }

    /**
     * Column objects are static and hold no per-table state, so the same instances appear in both
     * AVAILABLE_COLUMNS and DEFAULT_COLUMNS.
     */
    public static ProductTableColumn ITEM_CODE = new _itemCode();
    public static ProductTableColumn ITEM_DESCRIPTION =
            new Column(ItemPartData.getDescriptionFieldDescription());
    public static ProductTableColumn ITEM_URL =
            new Column(ItemPartData.getUrlFieldDescription());
    public static ProductTableColumn PICK_LOCATION =
            new Column(ItemPartData.getPickLocationFieldDescription());
    public static ProductTableColumn ITEM_WEIGHT = new _itemWeight();
    public static ProductTableColumn ITEM_PRICE =
            new Column(ItemPartData.getPriceFieldDescription());
    public static ProductTableColumn ITEM_ORIGIN_COUNTRY_CODE =
            new Column(ItemPartData.getOriginCountryCodeFieldDescription());
    public static ProductTableColumn JOINT_PRODUCTION =
            new Column(ItemPartData.getJointProductionFieldDescription());
    public static ProductTableColumn COMMODITY_CODE =
            new Column(ItemPartData.getCommodityCodeFieldDescription());
    public static ProductTableColumn NETCOST_CODE =
            new Column(ItemPartData.getNetcostCodeFieldDescription());
    public static ProductTableColumn NETCOST_BEGIN_DATE =
            new Column(ItemPartData.getNetcostBeginDateFieldDescription());
    public static ProductTableColumn NETCOST_END_DATE =
            new Column(ItemPartData.getNetcostEndDateFieldDescription());
    public static ProductTableColumn PRODUCER_INFO_CODE =
            new Column(ItemPartData.getProducerInfoCodeFieldDescription());
    public static ProductTableColumn PREFERENCE_CRITERIA =
            new Column(ItemPartData.getPreferenceCriteriaCodeFieldDescription());
    public static ProductTableColumn SCHEDULEB_COMMODITY_CODE =
            new Column(ItemPartData.getSchedulebCommodityCodeFieldDescription());
    public static ProductTableColumn EXPORT_TYPE_CODE =
            new Column(ItemPartData.getExportTypeCodeFieldDescription());
    public static ProductTableColumn CONDITION =
            new Column(ItemPartData.conditionFieldDescription);

    /** All columns that can be shown in this table. */
    private final ProductTableColumn[] AVAILABLE_COLUMNS =
    {
        ITEM_CODE, ITEM_DESCRIPTION, ITEM_URL, PICK_LOCATION,
        ITEM_WEIGHT, ITEM_PRICE,
        ITEM_ORIGIN_COUNTRY_CODE, JOINT_PRODUCTION, COMMODITY_CODE,
        NETCOST_CODE, NETCOST_BEGIN_DATE, NETCOST_END_DATE,
        PRODUCER_INFO_CODE, PREFERENCE_CRITERIA, SCHEDULEB_COMMODITY_CODE,
        EXPORT_TYPE_CODE, CONDITION
    };

    /**
     * These are the first six available columns, activated by the constructor.
     */
    static final ProductTableColumn[] DEFAULT_COLUMNS =
        new ProductTableColumn[]
    {
            ITEM_CODE, ITEM_DESCRIPTION, ITEM_URL, PICK_LOCATION,
            ITEM_WEIGHT, ITEM_PRICE
    };

    /**
     * Casts each element into a new array of the same length. An element that is not a
     * ProductTableColumn throws ClassCastException, and an empty input gives an empty array.
     */
    public static ProductTableColumn[] asProductTableColumns(
        final SemiAbstractTableColumn[] columns)
    {
        final ProductTableColumn[] productTableColumns
            = new ProductTableColumn[columns.length];

        for (int i = 0; i < columns.length; i++)
        {
            productTableColumns[i] = (ProductTableColumn) columns[i];
        }

        return productTableColumns;
    }

    /* Singleton stuff */

    private static ItemDataTable instance;

    /**
     * Lazily creates the instance under the class lock. If construction throws SQLException, that
     * exception is wrapped as the cause of an AssertionError, and because instance stays null the
     * next call tries again.
     */
    public static synchronized ItemDataTable getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = new ItemDataTable();
            }
            catch (final SQLException e)
            {
                final AssertionError ae = new AssertionError(
                        "Unable to prepare products table data.");
                ae.initCause(e);
                throw ae;
            }
        }

        return instance;
    }

    /* End singleton stuff */

    private ItemDataTable() throws SQLException
    {
        // The columns must be set before reloadCodes, because sort reads the active columns to
        // pick its comparator.
        setActiveColumns(DEFAULT_COLUMNS);
        reloadCodes();
    }

    /**
     * The index refers to the active columns, not to AVAILABLE_COLUMNS.
     */
    @Override
    public boolean isColumnSortable(final int index)
    {
        // If it has a comparator, it means it can be sorted this way.
        return ((ProductTableColumn) getActiveColumns()[index]).getComparator()
                != null;
    }

    /**
     * Sort the codes list by the current column.
     */
    @Override
    public void sort()
    {
        // Only the first sort key is used. A NullPointerException while reading the sort state is
        // swallowed and leaves comp null, so the list stays in its current order.
        Comparator<String> comp = null;
        try
        {
            comp = ((ProductTableColumn) getActiveColumns()[getSortColumnIndex(0)]).getComparator();
        }
        catch (final NullPointerException npe)
        {
        } // don't care

        if (comp == null)
            return;

        // Direction 1 sorts ascending, and any other value reverses the comparator. For the code
        // column, descending turns ["A", "B", null] into [null, "B", "A"].
        Collections.sort(this.codes, ((Integer) getSortDirection().get(0)).intValue() == 1 ? comp : Collections.reverseOrder(comp));
    }

    /**
     * Refresh the table model's data from the database.
     * @throws SQLException
     */
    public void refresh() throws SQLException
    {
        // The codes are reloaded before listeners are told, so any repaint they trigger reads the
        // new list.
        reloadCodes();
        fireTableDataChanged();
    }

    /**
     * Private refresh method that uses the product data interface to do it.
     * @throws SQLException
     */
    private void reloadCodes() throws SQLException
    {
        // The freshly fetched list is sorted at once, so rows always appear in the current sort
        // order after a reload.
        this.codes = ItemDataList.getInstance().getKnownCodes();
        sort();
    }

    /**
     * For each nontrivial item, its part number is looked up. With no stored record the item
     * itself is saved; otherwise the stored record gets only those fields it lacks, and existing
     * values are never overwritten. The codes list is not reloaded here.
     */
    public void updateProductsFromItems() throws SQLException
    {
        final List<ItemPartData> items = ItemDataList.getInstance().getNontrivialItems();

        for (int i = 0; i < items.size(); i++)
        {
            final ItemPartData item = items.get(i);

            final ItemPartData product = ItemDataList.getInstance().getData(
                    item.getPartNumber());

            if (product == null)
            {
                item.save();
            }
            else
            {
                // Copy item fields into the product only where the product has none yet.
                boolean fieldWasChanged = false;

                // Value-type fields count as missing when not isSet, and text fields when isEmpty.
                // A field is copied only if the item has it and the product lacks it.
                if (item.getWeight().isSet() && !product.getWeight().isSet())
                {
                    product.setWeight(item.getWeight());
                    fieldWasChanged = true;
                }
                if (item.getPrice().isSet() && !product.getPrice().isSet())
                {
                    product.setPrice(item.getPrice());
                    fieldWasChanged = true;
                }

                if (!item.getDescription().isEmpty() && product.getDescription().isEmpty())
                {
                    product.setDescription(item.getDescription());
                    fieldWasChanged = true;
                }
                if (!item.getUrl().isEmpty() && product.getUrl().isEmpty())
                {
                    product.setUrl(item.getUrl());
                    fieldWasChanged = true;
                }
                if (!item.getOriginCountryCode().isEmpty() &&
                        product.getOriginCountryCode().isEmpty())
                {
                    product.setOriginCountryCode(item.getOriginCountryCode());
                    fieldWasChanged = true;
                }
                if (item.getJointProduction().isSet() &&
                        !product.getJointProduction().isSet())
                {
                    product.setJointProduction(item.getJointProduction());
                    fieldWasChanged = true;
                }
                if (!item.getPickLocation().isEmpty() &&
                        product.getPickLocation().isEmpty())
                {
                    product.setPickLocation(item.getPickLocation());
                    fieldWasChanged = true;
                }
                if (!item.getCommodityCode().isEmpty() &&
                        product.getCommodityCode().isEmpty())
                {
                    product.setCommodityCode(item.getCommodityCode());
                    fieldWasChanged = true;
                }
                if (!item.getNetcostCode().isEmpty() &&
                        product.getNetcostCode().isEmpty())
                {
                    product.setNetcostCode(item.getNetcostCode());
                    fieldWasChanged = true;
                }
                if (item.getNetcostBeginDate().isSet() &&
                        !product.getNetcostBeginDate().isSet())
                {
                    product.setNetcostBeginDate(item.getNetcostBeginDate());
                    fieldWasChanged = true;
                }
                if (item.getNetcostEndDate().isSet() &&
                        !product.getNetcostEndDate().isSet())
                {
                    product.setNetcostEndDate(item.getNetcostEndDate());
                    fieldWasChanged = true;
                }
                if (!item.getProducerInfoCode().isEmpty() &&
                        product.getProducerInfoCode().isEmpty())
                {
                    product.setProducerInfoCode(item.getProducerInfoCode());
                    fieldWasChanged = true;
                }
                if (!item.getPreferenceCriteriaCode().isEmpty() &&
                        product.getPreferenceCriteriaCode().isEmpty())
                {
                    product.setPreferenceCriteriaCode(item.getPreferenceCriteriaCode());
                    fieldWasChanged = true;
                }
                if (!item.getSchedulebCommodityCode().isEmpty() &&
                        product.getSchedulebCommodityCode().isEmpty())
                {
                    product.setSchedulebCommodityCode(item.getSchedulebCommodityCode());
                    fieldWasChanged = true;
                }
                if (!item.getExportTypeCode().isEmpty() &&
                        product.getExportTypeCode().isEmpty())
                {
                    product.setExportTypeCode(item.getExportTypeCode());
                    fieldWasChanged = true;
                }
                if (!item.getCondition().isEmpty() && product.getCondition().isEmpty())
                {
                    product.setCondition(item.getCondition());
                    fieldWasChanged = true;
                }

                // The product is saved at most once, after all fields are checked, and only if
                // something was copied.
                if (fieldWasChanged) product.save();
            }
        }
    }

    @Override
    public int getRowCount()
    {
        // Row count comes from the codes list alone, whether or not each code has a stored record.
        return this.codes.size();
    }

    @Override
    public Object getValueAt(final int row, final int col)
    {
        try
        {
            // Any exception, such as SQLException or a bad row index, is logged and shows as an
            // empty cell instead of reaching the table.
            return ((ProductTableColumn) getActiveColumns()[col]).getValueFrom(this, row);
        }

        catch (final Exception e)
        {
            ItemDataTable.log.error(e, e);
            return null;
        }
    }

    @Override
    public void setValueAt(final Object value, final int row, final int col)
    {
        try
        {
            ((ProductTableColumn) getActiveColumns()[col]).setValueAt(value, this, row);
            // The update event fires only after the column's setValueAt succeeds; on failure the
            // error is logged and no event is sent.
            fireTableRowsUpdated(row, row);
        }
        catch (final Exception e)
        {
            ItemDataTable.log.error(e, e);
        }
    }

    @Override
    public synchronized void removeRows(final int[] manyrows)
    {
        try
        {
            // Codes are collected before anything is removed, because removing from the list
            // shifts later indexes. For rows [0, 2] of ["A", "B", "C"], A and C are collected
            // first and then removed by value.
            final ArrayList<String> codesToRemove = new ArrayList<String>();

            for (final int row : manyrows)
            {
                // Rows past the end of the list are skipped.
                if (row >= this.codes.size()) continue;
                codesToRemove.add(this.codes.get(row));
            }

            boolean removed = false;

            for (final String code : codesToRemove)
            {
                // The record's data row is unset first. The code leaves the table only if no item
                // with that code still exists, so a code still known as an item keeps its row.
                ItemDataList.getInstance().unsetDataRow(code);

                if (!ItemDataList.getInstance().existsItemCode(code))
                {
                    this.codes.remove(code);
                    removed = true;
                }
            }

            // One data-changed event covers the whole batch, and none is fired if nothing left the
            // list.
            if (removed) fireTableDataChanged();
        }
        catch (final SQLException e)
        {
            log.error(e,e);
        }
    }

    /**
     * Accepts LBS, OZ, KG, G or MG; any other string, or null, leaves the unit unchanged, and null
     * decimals keep the old value. The structure change is fired even when nothing changed.
     */
    public void setUnits(final String type, final Integer decimals)
    {
        if (type != null)
        {
            if (type.equals("LBS")) unitType = DBWeight.Unit.LBS;
            else if (type.equals("OZ")) unitType = DBWeight.Unit.OZ;
            else if (type.equals("KG")) unitType = DBWeight.Unit.KG;
            else if (type.equals("G")) unitType = DBWeight.Unit.G;
            else if (type.equals("MG")) unitType = DBWeight.Unit.MG;
        }

        // The parameter shadows the static field, hence the class-qualified name.
        if (decimals != null)
            ItemDataTable.decimals = decimals.intValue();

        // structure change, to tell the table the header names need to get changed
        fireTableStructureChanged();
    }

    public DBWeight.Unit getUnitType()
    {
        return unitType;
    }

    public int getDecimals()
    {
        return decimals;
    }

    @Override
    public int getColumnDefaultWidth(final int c)
    {
        // The index refers to the active columns, so the width follows whichever column is shown
        // at that position.
        return ((ProductTableColumn) getActiveColumns()[c]).getDefaultWidth();
    }

    @Override
    public SemiAbstractTableColumn[] getAvailableColumns()
    {
        // Returns the field's array itself rather than a copy.
        return this.AVAILABLE_COLUMNS;
    }
}
