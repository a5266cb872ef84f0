package com.selsavio.autoimport;

import com.selsavio.base.Application;
import com.selsavio.base.SwtThread;
import com.selsavio.util.DBString;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SGuiUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.joda.time.DateTime;

/**
 * Binds a BasicConfigurationView to a configuration. The period combo writes to the model, and
 * last-time changes update the label.
 */
public class BasicConfigurationViewController {

	private BasicConfigurationView view;
	private AutoImportConfiguration model;

	public BasicConfigurationViewController(BasicConfigurationView view, AutoImportConfiguration model) {
		this.view = view;
		this.model = model;
		updateViewFromModel();
		wireEvents();
	}
	
	/**
	 * The change can fire on the timer's thread, so the update is posted to the SWT thread. The
	 * view may be disposed before the update runs.
	 */
	PropertyChangeListener lastAutoImportTime = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			SwtThread.asyncExec(new Runnable() { public void run() {
				if (view.isDisposed())
					return;
				updateLastAutoImportTimeFromModel();
				view.layout();
			}});
		}
	}; 

	/**
	 * Detaches from the model so the disposed view is not updated or kept alive. It is called by
	 * name from the Dispose callback.
	 */
	private void disposeView() {
		model.removePropertyChangeListener("lastAutoImportTime", lastAutoImportTime);
	}
	
	private void wireEvents() {
		// Callback looks these methods up by name, so renaming them breaks the binding.
		Callback.add(view.getPeriodCombo(), SWT.Selection, this, "doPeriodComboSelectionChanged");
		Callback.add(view, SWT.Dispose, this, "disposeView");
		model.addPropertyChangeListener("lastAutoImportTime", lastAutoImportTime);
	}

	private void doPeriodComboSelectionChanged() {
		updatePeriodComboModelFromView(); 
	}

	private void updatePeriodComboModelFromView() {
		model.setPeriod((Period) Period.values.getByCode(new DBString(view.getPeriodCombo().getText())));
	}

	private void updateViewFromModel() {
		updatePeriodComboFromModel();
		updateDescriptionFromModel();
		updateLastAutoImportTimeFromModel();
		view.layout();
	}

	private void updateLastAutoImportTimeFromModel() {
		Date time = model.getLastAutoImportTime();
		boolean notEmpty = time != null;
		// A null time means no import has finished yet.
		view.getLastTime().setText(notEmpty ? new DateTime(time).toString(Application.dateTimeFormatForDisplay) : "never done");
	}

	private void updateDescriptionFromModel() {
		view.getDescription().setText(model.getDescription());
	}

	private void updatePeriodComboFromModel() {
		// Items come from Period.values, so the combo lists every Period, including OFF.
		view.getPeriodCombo().setItems(SUtility.toString(Period.values.toArray()));
		SGuiUtil.select(view.getPeriodCombo(), model.getPeriod().toString());
	}
	
	
}
