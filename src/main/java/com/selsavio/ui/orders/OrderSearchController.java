/*
 * Turns the text in the orders search box into SQL filter conditions on the orders table model,
 * and paints a "no matching results" message into the table background when a search finds
 * nothing. Typing is debounced by a CallDelayer, which calls handleSearch. handleSearch stores the
 * normalized term in searchText and hands the model a SearchSet built by getSearchSet, which asks
 * the provider for a set and lets applySearch add the conditions. The background image is redrawn
 * after each search, on table resize and when the archived-orders preference changes, because its
 * size follows the table bounds and its message depends on that preference.
 */
package com.selsavio.ui.orders;

import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.data.BufferedOrderTableModel;
import com.selsavio.data.OrderTableColumn;
import com.selsavio.data.OrderTableColumnValue;
import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.events.PreferenceChangedEvent;
import com.selsavio.orders.SearchSet;
import com.selsavio.util.CallDelayer;
import com.selsavio.util.Debug;
import com.selsavio.util.SUtility;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

public class OrderSearchController {

    private static final Logger trace = Logger.getLogger("trace");

    // Delays are in ms
    private static final int SEARCH_TYPE_MAX_DELAY = 1000;
    private static final int SEARCH_TYPE_DELAY = 70;

    /**
     * Date columns that a date: term is tested against; a term matches when any one of them falls
     * in the range, because each column's clause is ORed with the others.
     */
    OrderTableColumnValue[] searchDateCriteria = {
            OrderTableColumn.ORDER_DATE.getColumnValue(),
            OrderTableColumn.SHIP_DATE.getColumnValue(),
            OrderTableColumn.IMPORT_DATE.getColumnValue()
    };

    /**
     * Text columns that a plain search word is matched against with LIKE; each word adds one
     * clause and one parameter per column, twelve of each.
     */
    OrderTableColumnValue[] searchWordCriteria = {
            OrderTableColumn.PRIMARY_ID.getColumnValue(),
            OrderTableColumn.ORDER_NUMBER.getColumnValue(),
            OrderTableColumn.SHIP_TO.getColumnValue(),
            OrderTableColumn.SHIP_TO_COMPANY.getColumnValue(),
            OrderTableColumn.SHIP_TO_ADDRESS_1.getColumnValue(),
            OrderTableColumn.SHIP_TO_ADDRESS_2.getColumnValue(),
            OrderTableColumn.SHIP_TO_CITY.getColumnValue(),
            OrderTableColumn.SHIP_TO_STATE.getColumnValue(),
            OrderTableColumn.SHIP_TO_ZIP.getColumnValue(),
            OrderTableColumn.SHIP_VIA.getColumnValue(),
            OrderTableColumn.SHIP_TYPE.getColumnValue(),
            OrderTableColumn.TRACKING_NUMBERS.getColumnValue(),
    };

    private final Text searchView;
    private final BufferedOrderTableModel ordersModel;
    /**
     * Last applied search term, already trimmed and possibly prefixed with order:; the empty
     * initial value means no filter, and applySearch returns without adding anything for it.
     */
    private String searchText = "";

    private final SearchSetProvider searchSetProvider;

    /**
     * Source of the base SearchSet; getSearchSet asks it for a set on every call and adds the
     * current search condition to whatever it returns.
     */
    public interface SearchSetProvider {
        SearchSet getSearchSet();
    }

    public OrderSearchController(Text searchView, BufferedOrderTableModel ordersModel,
            SearchSetProvider searchSetProvider) {
        this.searchView = searchView;
        this.ordersModel = ordersModel;
        this.searchSetProvider = searchSetProvider;
        // Handlers are registered last so that every field they read is already set.
        wireEvents();
    }

    private void wireEvents() {
        // The CallDelayer waits for a short pause in typing (bounded by a maximum
        // delay) before running the search, so the table isn't refreshed on every
        // keystroke.
        final CallDelayer searchDelayer = new CallDelayer(new Callback(this, "handleSearch"),
                SEARCH_TYPE_DELAY, SEARCH_TYPE_MAX_DELAY, false);
        // Callback names its target method by string, so renaming handleSearch or callSoon has to
        // be matched in these calls.
        Callback.add(searchView, SWT.Modify, searchDelayer, "callSoon");

        // The background message image is sized to the table bounds, so it is rebuilt whenever the
        // table is resized.
        Callback.add(OrdersController.getInstance().toolView.table, SWT.Resize, this, "resizeImage");

        // handlePreferenceChange is also named by string; it redraws the message when archived
        // orders are shown or hidden.
        EventManager.addHandler(PreferenceChangedEvent.class, this, "handlePreferenceChange");

    }

    private void resizeImage() {
        // Runs the drawing on the SWT thread and waits for it, since it reads the table bounds and
        // replaces the table's image.
        SwtThread.syncExec(new Runnable() {
            @Override
            public void run() {
                setBackgroundTableImage();
            }
        });
    }

    private void handleSearch() {
        // syncExec puts the widget read and the table update on the SWT thread, whatever thread
        // the delayer calls from.
        SwtThread.syncExec(new Runnable() {
            @Override
            public void run() {
                String oldSearch = searchText;
                searchText = searchView.getText().trim();
                System.out.println("I was in Search for: " + searchText);
                // An unchanged trimmed term skips the query, so typing "smith " after "smith" does
                // not reload the table.
                if (searchText.equals(oldSearch)) {
                    return;
                }

                // Strip leading spaces to help any of the search queries
                int i;
                for (i = 0; i < searchText.length(); i++) {
                    if (searchText.charAt(i) != ' ')
                        break;
                }
                searchText = searchText.substring(i);

                // A bare number range such as "100-200" becomes "order:100-200", which applySearch
                // treats as an inclusive order-number range; matches() needs the whole term to
                // fit, so "100-200 smith" stays a plain word search.
                Pattern P = Pattern.compile("\\d+-\\d+");
                Matcher m = P.matcher(searchText);
                if (m.matches()) {
                    searchText = "order:" + searchText;
                }

                trace.info(String.format("New search term: '%s'.", searchText));
                // The model gets a freshly built set each time, with the new term applied through
                // getSearchSet.
                ordersModel.setSearchSet(getSearchSet());
                // Called after the new set is handed to the model, since the message depends on
                // the model's row count.
                setBackgroundTableImage();

            }
        });
    }

    /**
     * Resolves one date word to a Calendar. "today" and "yesterday" keep the current time of day,
     * with yesterday one day back. Anything else is parsed with the locale's short date format,
     * and a parse failure gives null so the caller drops the word.
     */
    private Calendar getDate(String dateWord) {
        if (dateWord.toLowerCase().equals("today")) {
            Calendar r = Calendar.getInstance();
            return r;
        }
        if (dateWord.toLowerCase().equals("yesterday")) {
            Calendar r = Calendar.getInstance();
            r.add(Calendar.DATE, -1);
            return r;
        }

        Date d = null;
        try {

            // SHORT is the locale's short numeric style, so accepted input depends on the default
            // locale, e.g. 3/14/21 in a US locale.
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

            d = dateFormat.parse(dateWord);
        } catch (ParseException e) {
            return null;
        }
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(d);
        return startCal;
    }

    /**
     * Applies the search for a given search term to the given query set.
     *
     * @param searchText
     * @param qs
     */
    public void applySearch(final String searchText, SearchSet qs) {
        // Square bracket indicates optional parts
        // date:<start-date> || date:[<start-date>]-[<end-date>]
        if (searchText.length() == 0) {
            return;
        }
        // Each space-separated word becomes one parenthesized OR group, and the groups are joined
        // with AND, so every word must match. params receives values in the same order as the ?
        // placeholders appear in the joined SQL.
        final ArrayList<String> wordSearches = new ArrayList<String>();
        final ArrayList<Object> params = new ArrayList<Object>();
        for (String searchWord : searchText.split(" ")) {
            ArrayList<String> searchers = new ArrayList<String>();
            if (searchWord.toLowerCase().startsWith("date:")) {
                // Check if we have a date search.
                parseDate(searchWord, params, searchers);
            } else if (searchWord.toLowerCase().startsWith("order:")) {
                // Check if we have an order number search
                parseOrderNumber(searchWord, params, searchers);
            } else {
                // A plain word becomes a substring pattern, e.g. "smith" gives "%smith%", bound
                // once for each of the twelve text columns.
                searchWord = "%" + searchWord + "%";
                for (OrderTableColumnValue c : searchWordCriteria) {
                    searchers.add(String.format("%s LIKE ?", c.getDatabaseExpression()));
                    params.add(searchWord);
                }
            }
            // Words that produced no clause, such as a date: word that failed to parse, add
            // nothing rather than an empty group.
            if (searchers.size() > 0) {
                wordSearches.add("(" + SUtility.join(searchers, " OR ") + ")");
            }
        }
        if (wordSearches.size() > 0) {
            // Example: "smith 2021" yields two OR groups of twelve LIKE clauses joined by AND,
            // with 24 parameters in total.
            qs.addHorizontalAndSet(SUtility.join(wordSearches, " AND "), params);
        }
    }

    /**
     * Adds one clause per date column for a date: word, with parameters in Unix seconds. A leading
     * ">" or "<" asks for dates after or before the start, a "-" separates a start and an end, and
     * a lone date covers its calendar day. Any part that fails to parse drops the whole word, with
     * nothing added to params or searchers.
     */
    private void parseDate(String searchWord, ArrayList<Object> params, ArrayList<String> searchers) {
        String[] dateWords = searchWord.split(":", 2);
        if (dateWords.length == 1) {
            // Invalid format. Just skip this whole word.
            return;
        }
        String dateWord = dateWords[1];
        boolean allAfter = false;
        boolean allBefore = false;
        if (dateWord.startsWith(">")) {
            allAfter = true;
            dateWord = dateWord.substring(1);
        } else if (dateWord.startsWith("<")) {
            allBefore = true;
            dateWord = dateWord.substring(1);
        }
        // Example: date:3/1/21-3/5/21 gives the parts 3/1/21 and 3/5/21; with no "-" the array has
        // one element.
        String[] rangeParts = dateWord.split("-", 2);
        Calendar startCal = getDate(rangeParts[0]);
        if (startCal == null) {
            // Invalid format. Just skip this whole word.
            return;
        }
        Calendar endCal;
        if (rangeParts.length == 2) {
            endCal = getDate(rangeParts[1]);
            if (endCal == null) {
                // Invalid format. Just skip this whole word.
                return;
            }
        } else {
            // A single date covers its whole day, from midnight to the following midnight, with
            // both bounds exclusive.
            if (!allBefore && !allAfter) {
                // Truncating only for a plain date leaves >today and <today measured from the
                // current moment, while a parsed date already starts at midnight.
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 0);
                startCal.set(Calendar.SECOND, 0);
                startCal.set(Calendar.MILLISECOND, 0);
            }
            // The clone keeps startCal unchanged while endCal moves a day ahead; with a ">" or "<"
            // prefix endCal is built but only startCal is bound below.
            endCal = (Calendar) startCal.clone();
            // We want the whole partial day
            endCal.add(Calendar.DATE, 1);
        }
        for (OrderTableColumnValue c : searchDateCriteria) {
            String exp = c.getDatabaseExpression();
            String query = null;
            if (allBefore) {
                query = String.format("(%s < ?)", exp);
                // Milliseconds divided by 1000 give the seconds value bound for comparison, e.g.
                // 1,600,000,000,000 ms binds 1,600,000,000.
                params.add(startCal.getTimeInMillis() / 1000);
            } else if (allAfter) {
                query = String.format("(%s > ?)", exp);
                params.add(startCal.getTimeInMillis() / 1000);
            } else {
                // Both bounds are exclusive, so date:3/1/21 matches times after midnight on 3/1
                // and before midnight on 3/2.
                query = String.format("(%s > ? AND %s < ?)", exp, exp);
                params.add(startCal.getTimeInMillis() / 1000);
                params.add(endCal.getTimeInMillis() / 1000);
            }
            searchers.add(query);
        }
        trace.info(Debug.dump(params));
    }

    /**
     * Adds one ORDER_NUMBER clause for an order: word, using the same ">", "<" and "-" syntax as
     * date: words, with values parsed as longs. A part that fails to parse drops the whole word.
     */
    private void parseOrderNumber(String searchWord, ArrayList<Object> params, ArrayList<String> searchers) {
        String[] orderWords = searchWord.split(":", 2);
        if (orderWords.length == 1) {
            // Invalid format. Just skip this whole word.
            return;
        }
        String orderWord = orderWords[1];
        boolean allAfter = false;
        boolean allBefore = false;
        if (orderWord.startsWith(">")) {
            allAfter = true;
            orderWord = orderWord.substring(1);
        } else if (orderWord.startsWith("<")) {
            allBefore = true;
            orderWord = orderWord.substring(1);
        }
        String[] rangeParts = orderWord.split("-", 2);
        long startOrderNum = getOrderNumber(rangeParts[0]);
        if (startOrderNum == -1) {
            // Invalid format. Just skip this whole word.
            return;
        }
        long endOrderNum;
        if (rangeParts.length == 2) {
            endOrderNum = getOrderNumber(rangeParts[1]);
            if (endOrderNum == -1) {
                // Invalid format. Just skip this whole word.
                return;
            }
        } else {
            endOrderNum = startOrderNum;
        }

        // The range query uses exclusive bounds, so widen it by one on each side
        // to include the given numbers.
        if (!allBefore && !allAfter) {
            // Example: order:100-200 binds 99 and 201, so the exclusive query matches 100 through
            // 200; order:150 binds 149 and 151 and matches only 150. The ">" and "<" forms are not
            // widened, so order:>100 excludes 100 itself.
            endOrderNum += 1;
            startOrderNum -= 1;
        }
        OrderTableColumnValue c = OrderTableColumn.ORDER_NUMBER.getColumnValue();
        String exp = c.getDatabaseExpression();
        String query = null;
        if (allBefore) {
            query = String.format("(%s < ?)", exp);
            params.add(startOrderNum);
        } else if (allAfter) {
            query = String.format("(%s > ?)", exp);
            params.add(startOrderNum);
        } else {
            query = String.format("(%s > ? AND %s < ?)", exp, exp);
            params.add(startOrderNum);
            params.add(endOrderNum);
        }
        searchers.add(query);
        trace.info(Debug.dump(params));
    }

    /**
     * Returns -1 for text that is not a valid long, which the callers read as an unparseable part.
     */
    private long getOrderNumber(String number) {
        long ret;
        try {
            ret = Long.parseLong(number);
        } catch (Exception e) {
            ret = -1;
        }
        return ret;
    }

    /**
     * Builds the filter for the current searchText on a set from the provider; handleSearch passes
     * the result to the orders model.
     */
    public SearchSet getSearchSet() {
        SearchSet ss = searchSetProvider.getSearchSet();
        applySearch(searchText, ss);
        return ss;
    }

    /**
     * Draws text centered horizontally at H/2 + offsetTop using the shared gc that
     * setBackgroundTableImage creates, so it may only be called while that GC is live. Text wider
     * than W is split at the last space at or before its midpoint, and the two halves are drawn
     * one line apart, each through this method again. If no such space exists, the text is drawn
     * unwrapped.
     */
    private void printCenterAlign(int W, int H, int offsetTop, String print) {
        Point titleSize = gc.stringExtent(print);
        int w = titleSize.x;
        if (w > W) {
            // We need to wrap!
            int len = print.length();
            len /= 2;
            while (len > 0 && print.charAt(len) != ' ') {
                len--;
            }
            if (len > 0) {
                printCenterAlign(W, H, offsetTop, print.substring(0, len));
                // The second half keeps the space at the split point, and its line sits one pixel
                // plus the text height lower.
                printCenterAlign(W, H, offsetTop + 1 + titleSize.y, print.substring(len));
                return;
            }
        }
        int pos = W / 2 - titleSize.x / 2;
        int y = H / 2 + offsetTop;
        gc.drawText(print, pos, H / 2 + offsetTop, true);
    }

    /**
     * Graphics context shared with printCenterAlign; it is only set while setBackgroundTableImage
     * draws and is disposed right after.
     */
    GC gc;

    private void setBackgroundTableImage() {
        // The message shows only when a search is active, found no rows and archived orders are
        // hidden; any other state clears the image and restores the grid lines.
        if (searchText.length() > 0 && ordersModel.getRowCount() == 0
                && !(Boolean) Preferences.get(RegistryKey.ORDERS_PANEL_DISPLAY_ARCHIVED)) {
            OrdersController.getInstance().toolView.table.setLinesVisible(false);
            // Clear the old image
            Image oldImage = OrdersController.getInstance().toolView.table.getBackgroundImage();
            OrdersController.getInstance().toolView.table.setBackgroundImage(null);
            // The image is detached before disposal so the table never holds a disposed image;
            // each redraw creates a new one, and disposing the old one frees its native resources.
            if (oldImage != null) {
                oldImage.dispose();
            }

            int W = OrdersController.getInstance().toolView.table.getBounds().width;
            int H = OrdersController.getInstance().toolView.table.getBounds().height;
            Image backgrnd = new Image(OrdersController.getInstance().toolView.table.getDisplay(), W, H);
            String title = "Sorry, no matching results.";
            gc = new GC(backgrnd);
            // The first title's height, measured before title is reassigned, offsets the second
            // message so it starts below the first.
            Point titleSize = gc.stringExtent(title);
            title = "To search your Archived orders you must first select \"Display Archived Orders\" from the View menu.";

            printCenterAlign(W, H, 0, "Sorry, no matching results.");
            printCenterAlign(W, H, titleSize.y, title);
            OrdersController.getInstance().toolView.table.setBackgroundImage(backgrnd);
            // Only the GC is disposed here; the image stays in use by the table until the next
            // redraw disposes it.
            gc.dispose();
        } else {
            OrdersController.getInstance().toolView.table.setLinesVisible(true);
            // Clear the old image
            Image oldImage = OrdersController.getInstance().toolView.table.getBackgroundImage();
            OrdersController.getInstance().toolView.table.setBackgroundImage(null);
            if (oldImage != null) {
                oldImage.dispose();
            }
        }
    }

    /**
     * This function is called whenever a {@link PreferenceChangedEvent} is raised.
     *
     * @param e
     */
    public void handlePreferenceChange(Event e) {
        // Guards the cast below against any other Event type.
        if (!(e instanceof PreferenceChangedEvent)) {
            return;
        }

        PreferenceChangedEvent pe = (PreferenceChangedEvent) e;
        // Only the archived-display preference affects the message, so other preference changes
        // are ignored.
        if (pe.getSource() == RegistryKey.ORDERS_PANEL_DISPLAY_ARCHIVED) {
            resizeImage();
        }
    }

}
