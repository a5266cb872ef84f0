/*
 * Holds a named Python script with a set of trigger flags and runs that script against orders as
 * an automation action. Recipes are read from and written to JSON text with type, version, name,
 * description, code and trigger-name fields. Triggers are kept internally as an int bitmask built
 * from the enum values. Running needs three calls in order, all sharing the interpreter field:
 * prepareInterpreter, then performOnOrder once per order, then destroyInterpreter. perform does
 * this for a batch of ids, and trigger calls perform only when automatic mode is on and the
 * trigger point is set.
 */
package com.selsavio.plugins.scripting;

import com.selsavio.base.Application;
import com.selsavio.data.OrderBuffer;
import com.selsavio.events.EventManager;
import com.selsavio.events.RecipeChangedEvent;
import com.selsavio.orders.Order;
import com.selsavio.orders.SearchSet;
import com.selsavio.plugins.automation.AutomationManager;
import com.selsavio.plugins.automation.AutomationPlugin;
import com.selsavio.plugins.automation.OrderAction;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Observer;

import javax.swing.JMenuItem;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.contrib.LoggingOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class Recipe implements OrderAction {

    private static Logger log = Logger.getLogger(Recipe.class);
    /**
     * Logger named "trace"; it receives trigger notices and, through the writer built in perform,
     * everything the script prints.
     */
    private static Logger trace = Logger.getLogger("trace");

    private static final String READYSHIPPER_RECIPE_TYPE = "ReadyShipper Recipe";
    private static final long serialVersionUID = 1L;
    /**
     * Init script read from the class's jar when the class loads. prepareInterpreter runs it after
     * PLATFORM and before the recipe code, so recipe code can use whatever it defines.
     */
    static final String RECIPE_INIT = SUtility.readStringFromJar(Recipe.class, "recipe_init.py");

    /**
     * Each trigger owns a distinct bit, so a set of triggers fits in one int. NONE has bitmask 0,
     * so it can never be stored in the mask or returned by getTriggers.
     */
    public enum AutomationTrigger {
        NONE(0, "Never"),
        ON_ORDER_IMPORT(2, "On Order Import"),
        BEFORE_SHIPPING(4, "Before Shipping"),
        AFTER_SHIPPING(8, "After Shipping");

        public final int bitmask;
        public final String description;

        private AutomationTrigger(int aBitmask, String aDescription) {
            bitmask = aBitmask;
            description = aDescription;
        }
    };

    public static Recipe loadRecipe(File file) throws IOException {
        return loadRecipe(SUtility.readStringFromFile(file.getAbsolutePath()));
    }

    /**
     * Any JSON error is rethrown as an IOException with the JSON error as its cause. That covers
     * malformed text and a missing type, version, name, code or description key.
     */
    static public Recipe loadRecipe(String inp) throws IOException {
        try {
            JSONObject i = new JSONObject(inp);

            if (!READYSHIPPER_RECIPE_TYPE.equalsIgnoreCase(i.getString("type"))) {
                throw new IOException("Not a ReadyShipper Recipe.");
            }
            // Only version 1 or lower is accepted, so a file saved with version 2 is rejected.
            if (i.getLong("version") > 1L) {
                throw new IOException("Unknown file Recipe version.");
            }

            Recipe r = new Recipe();
            r.setName(i.getString("name"));
            r.setCode(i.getString("code"));
            r.setDescription(i.getString("description"));
            // The triggers array is optional; when it is absent the recipe keeps its constructor
            // value of 0, meaning no triggers.
            JSONArray ar = i.optJSONArray("triggers");
            if (ar != null) {
                ArrayList<AutomationTrigger> newTriggers = new ArrayList<AutomationTrigger>();
                for (int j = 0; j < ar.length(); j++) {
                    String triggerName = ar.getString(j);
                    try {
                        // Names must match enum constants exactly, such as "ON_ORDER_IMPORT". An
                        // unknown name is logged and dropped while the other names still load.
                        newTriggers.add(AutomationTrigger.valueOf(triggerName));
                    } catch (IllegalArgumentException e) {
                        log.error("Skipping unknown recipe trigger " + triggerName);
                        // ignore constant value
                    }
                }
                r.setTriggers(newTriggers);
            }
            return r;
        } catch (JSONException e) {
            IOException io = new IOException("Syntax error.");
            io.initCause(e);
            throw io;
        }
    }

    public static void saveRecipe(Recipe aRecipe, File recipePath) throws IOException {
        SUtility.writeFile(recipePath, serializeRecipe(aRecipe).getBytes("UTF-8"));
    }

    /**
     * Writes JSON indented by two spaces, in the layout loadRecipe reads. Triggers are written as
     * enum names in declaration order, so a mask of 10 becomes
     * ["ON_ORDER_IMPORT","AFTER_SHIPPING"].
     */
    public static String serializeRecipe(Recipe aRecipe) throws IOException {
        JSONObject r = new JSONObject();
        String output = null;
        try {
            r.put("type", READYSHIPPER_RECIPE_TYPE);
            r.put("version", 1L);
            r.put("name", aRecipe.getName());
            r.put("description", aRecipe.getDescription());
            r.put("code", aRecipe.getCode());
            JSONArray ar = new JSONArray();
            for (AutomationTrigger aTrigger : aRecipe.getTriggers()) {
                ar.put(aTrigger.name());
            }
            r.put("triggers", ar);
            output = r.toString(2);
        } catch (JSONException e) {
            AssertionError ae = new AssertionError("Unable to serialize recipe.");
            ae.initCause(e);
            throw ae;
        }
        return output;
    }

    private String name;
    private String description;
    private String code;
    private int triggers;

    public Recipe() {
        this("", "");
    }

    public Recipe(String name, String code) {
        this.name = name;
        this.code = code;
        this.description = "";
        this.triggers = 0;
    }

    /**
     * Null is stored as the empty string. An event is sent only when the value actually changes,
     * so setting the same code twice fires one event; the name and description setters follow the
     * same rule.
     */
    public void setCode(String someCode) {
        if (someCode == null) someCode = "";
        if (code.equals(someCode)) return;
        code = someCode;
        EventManager.sendEvent(new RecipeChangedEvent(this));
    }

    public String getCode() {
        return code;
    }

    public void setName(String aName) {
        if (aName == null) aName = "";
        if (name.equals(aName)) return;
        name = aName;
        EventManager.sendEvent(new RecipeChangedEvent(this));
    }

    public String getName() {
        return name;
    }

    public String getOrderMenuName() {
        return "Apply Recipe: " + this.getName();
    }

    public void setDescription(String aDescription) {
        if (aDescription == null) aDescription = "";
        if (description.equals(aDescription)) return;
        description = aDescription;
        EventManager.sendEvent(new RecipeChangedEvent(this));
    }

    public String getDescription() {
        return description;
    }

    public int getTriggersBitmask() {
        return triggers;
    }

    /**
     * Stores the raw mask unchecked; bits other than 2, 4 and 8 are kept but ignored by
     * getTriggers.
     */
    public void setTriggersBitmask(int triggers) {
        this.triggers = triggers;
    }

    /**
     * Decodes the mask by testing each enum value's bit, so a mask of 6 yields ON_ORDER_IMPORT and
     * BEFORE_SHIPPING. Each call returns a new list, so editing it leaves the recipe unchanged.
     */
    public ArrayList<AutomationTrigger> getTriggers() {
        ArrayList<AutomationTrigger> r = new ArrayList<AutomationTrigger>();
        for (AutomationTrigger candidate : AutomationTrigger.values()) {
            if ((candidate.bitmask & triggers) != 0) r.add(candidate);
        }
        return r;
    }

    /**
     * Replaces the whole mask. A duplicate in the list is harmless because OR-ing the same bit
     * twice changes nothing.
     */
    public void setTriggers(ArrayList<AutomationTrigger> someTriggers) {
        this.triggers = 0;
        for (AutomationTrigger trigger : someTriggers) {
            this.triggers |= trigger.bitmask;
        }
    }

    public void initialize() {
        AutomationManager.getInstance().registerOrderAction(this);
    }

    public void deinitialize() {
        AutomationManager.getInstance().unregisterOrderAction(this);
    }

    @Override
    public boolean canPerform() {
        return true;
    }

    @Override
    public SearchSet getCanPerformSearchSet() {
        return OrderBuffer.SEARCH_SET_NOT_SHIPPED_NOT_TO_SHIP;
    }

    @Override
    public void perform(long[] ids) {
        // Routes the script's output and error text to the trace logger at INFO level.
        PrintWriter pw = new PrintWriter(new PrintStream(new LoggingOutputStream(trace, Level.INFO), true));
        try {
            // If setup fails, from a script error or a missing ORDER_FUNCTION, the error is logged
            // and no order is touched.
            prepareInterpreter(pw);
        } catch (Exception e) {
            log.error(e);
            return;
        }

        try {
            // for each selected order:
            OrderBuffer buffer = OrderBuffer.getInstance();
            for (long id : ids) {
                Order o = buffer.getOrderByPK(id);
                try {
                    // A failure on one order is logged and the loop moves on to the next id. An id
                    // with no matching order gives null, which performNow ignores.
                    performNow(o);
                } catch (Exception e) {
                    log.error(e);
                }
            }
        } finally {
            // Runs even when an unexpected exception escapes the loop, so the interpreter is
            // always cleaned up and the field cleared.
            destroyInterpreter();
        }
        pw.close();
    }

    /**
     * Holds the order's buffer lock while the script runs and releases it in finally, even if the
     * script throws. prepareInterpreter must already have run.
     */
    @Override
    public void performNow(Order order) {
        OrderBuffer buffer = OrderBuffer.getInstance();
        if (order == null) return;

        buffer.getOrderLock(order);
        try {
            performOnOrder(order);
        } finally {
            buffer.releaseOrderLock(order);
        }
    }

    @Override
    public void addObserver(Observer observer) {
    }

    @Override
    public AutomationPlugin getAutomationPlugin() {
        return null;
    }

    @Override
    public boolean getFinished() {
        return false;
    }

    @Override
    public JMenuItem getMenuItem() {
        return null;
    }

    @Override
    public int getTotalWork() {
        return 0;
    }

    @Override
    public int getWorkDone() {
        return 0;
    }

    @Override
    public String getWorkTask() {
        return "";
    }

    @Override
    public boolean isAutomatic() {
        return RecipeManager.getInstance().isAutomatic(this);
    }

    @Override
    public boolean perform() {
        return false;
    }

    @Override
    public void setAutomatic(boolean enabled) {
        RecipeManager.getInstance().setAutomatic(this, enabled);
    }

    /**
     * Identity rests on the name alone, so two recipes with the same name but different code are
     * equal and hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Recipe other = (Recipe) obj;
        if (name == null) {
            if (other.name != null) return false;
        } else if (!name.equals(other.name)) return false;
        return true;
    }

    private PythonInterpreter interpreter;

    /**
     * Builds a fresh interpreter and sends both its output and error streams to outStream when one
     * is given. It then runs the PLATFORM dictionary, the bundled init script and the recipe code,
     * in that order. It throws IllegalStateException when the code leaves ORDER_FUNCTION
     * undefined.
     */
    public void prepareInterpreter(Writer outStream) {
        interpreter = new PythonInterpreter();
        if (outStream != null) {
            interpreter.setOut(outStream);
            interpreter.setErr(outStream);
        }
        // The recipe name goes into a triple-quoted Python literal. Backslashes are doubled first
        // and quotes are escaped second, so the name It's becomes It\'s and the added backslashes
        // are not doubled again.
        interpreter.exec(String.format(
            "PLATFORM = {" +
                    "  'readyshipper_version': '%s'," +
                    "  'os': '%s'," +
                    "   'recipe_name': '''%s'''," +
                    "   'version': %d," +
            "};", Application.getVersionString(), Native.getOs(),
                    getName().replace("\\", "\\\\").replace("'", "\\'"),
                    Application.getNumericVersion()));
        interpreter.exec(RECIPE_INIT);
        interpreter.exec(code);
        PyObject function = interpreter.get("ORDER_FUNCTION");
        if (function == null) {
            throw new IllegalStateException("Recipe does not expose an ORDER_FUNCTION variable.");
        }
    }

    public void destroyInterpreter() {
        interpreter.cleanup();
        interpreter = null;
    }

    /**
     * Binds the order to the Python name __order__ and then calls ORDER_FUNCTION on it. The name
     * is rebound on every call, so one interpreter can handle many orders in turn.
     */
    public void performOnOrder(Order o) {
        if (interpreter == null) throw new IllegalStateException("interpreter not ready.");
        interpreter.set("__order__", o);
        log.info(String.format("Executing Recipe %s on %s (%s)...", name, o, o.hashCode()));
        interpreter.exec("ORDER_FUNCTION(__order__)");
    }

    /**
     * The .rsrec extension matches the filter the import dialog uses.
     */
    public String getFileName() {
        return SUtility.alphaNumeritate(getName()) + ".rsrec";
    }

    /**
     * Performs this order action with the given selected order ids if automation is turned on, the action can
     * currently be performed, and <code>triggerPoint</code> is part of the {@link AutomationTrigger}s of this recipe.
     */
    public void trigger(AutomationTrigger triggerPoint, long[] ids) {
        if (!isAutomatic()) return;
        if (!canPerform()) return;
        if (getTriggers().contains(triggerPoint)) {
            trace.info("Recipe " + this + " triggered " + triggerPoint.description);
            perform(ids);
        }
    }

    @Override
    public String toString() {
        return "Recipe " + this.getName();
    }
}
