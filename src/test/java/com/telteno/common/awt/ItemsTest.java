/*
 * Exercises the item-table package. It builds an ItemsTable from ItemProperty columns over plain
 * Host objects and covers the three-valued And, Or and Not predicates, plus SumFunction,
 * ItemCounterFunction and FunctionUtils.valueToString. The table test runs wholly on the event
 * thread. It checks that a header click reorders the model's items while the selection stays on
 * the same item, and that refilling keeps a selected item that is still present. It also checks
 * that a click on the editable Boolean cell writes through the property's setValue.
 */
package com.telteno.common.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.And;
import com.telteno.common.awt.table.item.BooleanItemProperty;
import com.telteno.common.awt.table.item.Function;
import com.telteno.common.awt.table.item.FunctionUtils;
import com.telteno.common.awt.table.item.ItemCounterFunction;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.awt.table.item.Not;
import com.telteno.common.awt.table.item.Or;
import com.telteno.common.awt.table.item.Predicate;
import com.telteno.common.awt.table.item.SumFunction;

public class ItemsTest {

    /**
     * Only enabled can change after construction; the ENABLED property edits it through setValue.
     */
    static class Host {
        final String name;
        final int load;
        boolean enabled;

        Host(String name, int load, boolean enabled) {
            this.name = name;
            this.load = load;
            this.enabled = enabled;
        }
    }

    private static final ItemProperty<Host> NAME = new AbstractItemProperty<Host>("Name", "name") {
        public Object getValue(Host host) {
            return host.name;
        }
    };

    private static final ItemProperty<Host> LOAD = new AbstractItemProperty<Host>("Load", "load") {
        public Object getValue(Host host) {
            return host.load;
        }

        // The cell text differs from the value: a load of 10 is shown as "10 %", as the first
        // table assertion checks.
        @Override
        public String getVisualValueRepresentation(Host host) {
            return host.load + " %";
        }
    };

    /**
     * isEditable and setValue together let a press on the Enabled cell flip host.enabled; setValue
     * casts, so it accepts only Boolean values.
     */
    private static final ItemProperty<Host> ENABLED = new BooleanItemProperty<Host>("Enabled", "enabled") {
        public Boolean getValue(Host host) {
            return host.enabled;
        }

        @Override
        public boolean isEditable(Host host) {
            return true;
        }

        @Override
        public void setValue(Host host, Object value) {
            host.enabled = (Boolean) value;
        }
    };

    @Test
    public void itemsTableShowsSortsAndKeepsSelectionByItem() {
        EventQueueUtilities.invokeAndWait(() -> {
            Host alpha = new Host("alpha", 30, true);
            Host beta = new Host("beta", 10, false);
            Host gamma = new Host("gamma", 20, false);
            ItemsTable<Host> table = new ItemsTable<Host>("hosts", Arrays.asList(NAME, LOAD, ENABLED));
            JFrame frame = new JFrame();
            frame.add(new FScrollPane(table));
            frame.setSize(400, 300);
            frame.setVisible(true);
            frame.validate();

            table.setSortingEnabled(true);
            // Filled in the order beta, alpha, gamma with no sort column yet, so row 0 is beta,
            // which ends up selected and shows its load as "10 %".
            table.fill(Arrays.asList(beta, alpha, gamma));
            assertEquals(beta, table.getSelectedItem());
            assertEquals("10 %", table.getTableObjectRenderingCustomizer()
                    .getObjectVisualRepresentation(table, table.getValueAt(0, 1), 0, 1));
            // gamma sits in row 2 before sorting, so the next check can show that the selection
            // follows the item, not the row index.
            table.setSelectedItem(gamma);

            Rectangle load = table.getTableHeader().getHeaderRect(1);
            // A single left click in the middle of the Load header sorts ascending by load: beta
            // 10, gamma 20, alpha 30. gamma moves to row 1 and stays selected.
            table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0,
                    InputEvent.BUTTON1_DOWN_MASK, load.x + load.width / 2, 5, 1, false, MouseEvent.BUTTON1));
            assertEquals(Arrays.asList(beta, gamma, alpha), table.getModel().getItems());
            assertEquals(gamma, table.getSelectedItem());

            // Refilling drops beta, but gamma is still in the list, so the selection stays on it.
            table.fill(Arrays.asList(alpha, gamma));
            assertEquals(gamma, table.getSelectedItem());

            // The sort by load is still active, so row 1 is alpha (30) behind gamma (20); pressing
            // its Enabled cell flips alpha.enabled from true to false.
            Rectangle flag = table.getCellRect(1, 2, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                    flag.x + flag.width / 2, flag.y + flag.height / 2, 1, false, MouseEvent.BUTTON1));
            assertEquals(false, alpha.enabled);
            frame.dispose();
        });
    }

    /**
     * A predicate that ignores its argument and always returns the given value, null included.
     */
    private static Predicate constant(Boolean value) {
        return arg -> value;
    }

    @Test
    public void predicatesAreThreeValued() {
        // An empty And is true and an empty Or is false. In the mixed cases a null operand yields
        // null even beside a false, as And(null, false) and Or(false, null) show, and Not keeps
        // null as null.
        assertEquals(Boolean.TRUE, new And(Collections.<Predicate>emptyList()).getValue(null));
        assertEquals(Boolean.FALSE, new Or(Collections.<Predicate>emptyList()).getValue(null));
        assertNull(new And(Arrays.asList(constant(null), constant(false))).getValue(null));
        assertEquals(Boolean.FALSE, new And(Arrays.asList(constant(true), constant(false))).getValue(null));
        assertNull(new Or(Arrays.asList(constant(false), constant(null))).getValue(null));
        assertEquals(Boolean.TRUE, new Or(Arrays.asList(constant(false), constant(true))).getValue(null));
        assertNull(new Not(constant(null)).getValue(null));
        assertEquals(Boolean.FALSE, new Not(constant(true)).getValue(null));
    }

    @Test
    public void sumAndCounterFunctionsAndValueText() {
        Function load = arg -> ((Host) arg).load;
        List<Host> hosts = Arrays.asList(new Host("a", 5, true), new Host("b", 7, false));
        // Applied to a list, SumFunction adds the function over each item, 5 + 7 = 12, and returns
        // a Long.
        assertEquals(Long.valueOf(12), new SumFunction(Arrays.asList(load)).getValue(hosts));
        // Applied to a single item, it adds the functions instead: load taken twice on host a
        // gives 5 + 5 = 10.
        assertEquals(Long.valueOf(10), new SumFunction(Arrays.asList(load, load)).getValue(hosts.get(0)));
        // The counter receives the item list; only host a is enabled, so it counts 1, and an
        // argument that is not a list gives null without calling the lambda.
        ItemCounterFunction enabled = new ItemCounterFunction(items -> {
            int count = 0;
            for (Object item : items) {
                count += ((Host) item).enabled ? 1 : 0;
            }
            return count;
        });
        assertEquals(Integer.valueOf(1), enabled.getValue(hosts));
        assertNull(enabled.getValue("not a list"));
        // valueToString writes null as "null", an enum constant by its name, and a ValueContainer
        // as the value its single method returns.
        assertEquals("null", FunctionUtils.valueToString(null));
        assertEquals("DESCENDING", FunctionUtils.valueToString(javax.swing.SortOrder.DESCENDING));
        assertEquals("inner", FunctionUtils.valueToString((com.telteno.common.util.ValueContainer) () -> "inner"));
    }
}
