/*
 * Runs the modules window through one shared controller that builds the window on demand, lists
 * installed plugins, and installs or removes modules through PluginManager. Installs come from the
 * add button, from files dropped on the table, or from openModules, and each goes through
 * installModule, which runs the install under a progress dialog and reports errors on the window's
 * shell. Hiding the window disposes it, so the next show builds a fresh one and wires its
 * callbacks again. A plugin reload event refreshes the list only while the window is showing.
 */
package com.selsavio.ui.plugins;

import com.selsavio.base.MainFrame;
import com.selsavio.base.StartupMonitor;
import com.selsavio.base.SwtThread;
import com.selsavio.events.EventManager;
import com.selsavio.events.PluginReloadEvent;
import com.selsavio.localization.Locale;
import com.selsavio.plugins.DisabledModuleException;
import com.selsavio.plugins.InvalidPluginException;
import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.util.Debug;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SFileDialog;
import com.selsavio.util.gui.SGuiUtil;
import com.selsavio.util.gui.SProgressDialog;
import com.selsavio.util.gui.SProgressThread;
import com.selsavio.util.gui.SStandardDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.TableItem;

public class PluginsController {
	private static PluginsController instance;
	private PluginsShell view;

	private PluginsController() {
		// Registered with addSwtHandler, so handlePluginReload runs where it may touch widgets;
		// the string must match that method's name.
		EventManager.addSwtHandler(PluginReloadEvent.class, this, "handlePluginReload");
	}

	/**
	 * Synchronized so two first callers cannot create two controllers and register the reload
	 * handler twice.
	 */
	public static synchronized PluginsController getInstance() {
		if (instance == null) {
			instance = new PluginsController();
		}
		return instance;
	}

	public void setVisible(boolean visible) {
		if (visible) {
			if (view == null) {
				initView();
			}

			view.setVisible(true);
		} else {
			// The window is disposed rather than hidden and view goes back to null, so isVisible
			// reports false and the next setVisible(true) runs initView again.
			if (view != null) {
				view.dispose();
				view = null;
			}
		}
	}

	private void initView() {
		view = new PluginsShell(MainFrame.getShell(), SWT.SHELL_TRIM);
		SUtility.centerShellRelative(view, MainFrame.getShell());
		SGuiUtil.remember("com.selsavio.ui.plugins.PluginsShell", view);

		Callback.add(view.getCloseButton(), SWT.Selection, this, "doClose");
		Callback.add(view, SWT.Close, this, "doClose");
		Callback.add(view.getShowBuiltInMenuItem(), SWT.Selection, this, "update");
		Callback.add(view.getTable(), SWT.Selection, this, "updateButtons");
		Callback.add(view.getAddPluginButton(), SWT.Selection, this, "doAddModule");
		Callback.add(view.getRemovePluginButton(), SWT.Selection, this, "doRemoveModule");

		// Only file paths are accepted; getModules keeps those that end in .rsmod in any letter
		// case.
		DropTarget dt = new DropTarget(view.getTable(), DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);

		dt.setTransfer(new Transfer[] { FileTransfer.getInstance() });

		dt.addDropListener(new DropTargetAdapter() {
			public void drop(DropTargetEvent event) {
				String[] mods = getModules(event);

				if (mods.length == 0) {
					// DROP_NONE tells the drag source that nothing was taken when the drop held no
					// module files.
					event.detail = DND.DROP_NONE;
					return;
				}

				Logger.getLogger("trace").info("Module files dropped for install: " + Debug.dump(mods));

				ArrayList<String> r = new ArrayList<String>();

				for (String moduleFileName : mods) {
					// Each file is installed in turn with I/O errors shown; files whose install
					// failed are left out of the report.
					String moduleName = installModule(moduleFileName, false);
					if (moduleName != null) {
						r.add(moduleName);
					}
				}

				if (r.size() == 1) {
					SStandardDialog.displayMessageDialog("Module " + r.get(0) + " successfully installed.", false);
				} else if (r.size() > 1) {
					String msg = "";

					for (String moduleName : r) {
						msg += moduleName + "\n";
					}

					// Cuts the final newline, so names A and B turn "A\nB\n" into "A\nB". This
					// branch runs only with two or more names, so msg is never empty here.
					msg = msg.substring(0, msg.length() - 1);
					SStandardDialog.displayMessageDialog("Successfully installed these modules:\n" + msg, false);
				}
			}

			private String[] getModules(DropTargetEvent event) {
				FileTransfer ft = FileTransfer.getInstance();
				if (ft.isSupportedType(event.currentDataType)) {
					if (event.data == null) {
						return new String[] {};
					}
					ArrayList<String> r = new ArrayList<String>();
					String[] fileList = (String[]) event.data;
					for (String file : fileList) {
						if (file.toLowerCase().endsWith(".rsmod")) {
							r.add(file);
						}
					}

					return r.toArray(new String[] {});
				}
				return new String[] {};
			}
		});
		// Filling the table last also sets the remove button state for the new, empty selection.
		update();
	}

	private void doAddModule() {
		SFileDialog fc = new SFileDialog("com.selsavio.ui.plugins.PluginsController", MainFrame.getShell(), SWT.OPEN);

		fc.setText("Install ReadyShipper Module");
		fc.setFilterNames(new String[] { "ReadyShipper Modules", "All Files (*.*)" });
		fc.setFilterExtensions(new String[] { "*.rsmod", "*.*" });

		String filename = fc.open();

		if ((filename != null) && (filename.length() > 0)) {
			// A failed install has already shown its own error dialog inside installModule, so
			// only success is reported here.
			if (installModule(filename, false) != null) {
				SStandardDialog.displayMessageDialog("The module was successfully installed.", true);
			}
		}
	}

	/**
	 * Returns the name PluginManager.install gives back, or null when the install failed, and
	 * blocks until the progress dialog finishes. It needs a live view, because the dialog and any
	 * error box use its shell. With hideIOError true an I/O failure returns null with no message,
	 * while incompatible or disabled modules are still reported.
	 */
	private String installModule(final String filename, final boolean hideIOError) {
		SProgressThread st = new SProgressThread() {
			@Override
			public void run() {
				result = null;

				try {
					result = com.selsavio.plugins.PluginManager.install(filename);
				} catch (IOException e) {
					if (hideIOError) {
						return;
					}

					// syncExec shows the error dialog on the UI thread and holds the worker until
					// the dialog is closed.
					SwtThread.syncExec(new Runnable() {
						public void run() {
							SStandardDialog dlg = new SStandardDialog(Locale.getString("DIALOG_ERROR_TITLE"), e.getMessage(), SStandardDialog.Icon.ERROR, SStandardDialog.Options.OK, false);

							dlg.open(view.getShell());
						}
					});
				} catch (InvalidPluginException e) {
					SwtThread.syncExec(new Runnable() {
						public void run() {
							SStandardDialog dlg = new SStandardDialog(Locale.getString("DIALOG_ERROR_TITLE"), "The module you are trying to install is not compatible with this version of ReadyShipper. ReadyShipper is available in complete sets on the Updates page. Update ReadyShipper followed by every new module that you would like to use.",
									SStandardDialog.Icon.ERROR, SStandardDialog.Options.OK, false);

							dlg.open(view.getShell());
						}
					});
				} catch (DisabledModuleException e) {
					SwtThread.syncExec(new Runnable() {
						public void run() {
							SStandardDialog dlg = new SStandardDialog(Locale.getString("DIALOG_ERROR_TITLE"), "The selected module is not enabled with your current ReadyShipper license.", SStandardDialog.Icon.ERROR, SStandardDialog.Options.OK, false);

							dlg.open(view.getShell());
						}
					});
				}
			}

			@Override
			public String getWorkTask() {
				return "Reading " + new File(filename).getName() + "...";
			}
		};
		SProgressDialog sd = new SProgressDialog(view.getShell(), "Installing Module...", st);
		sd.executeAndWait();
		return (String) st.result;
	}

	private void update() {
		view.getTable().removeAll();

		for (Plugin plugin : com.selsavio.plugins.PluginManager.getAllPlugins()) {
			// Built-in plugins are skipped unless the View menu check item is on.
			if (plugin.isBuiltIn() && !view.getShowBuiltInMenuItem().getSelection()) {
				continue;
			}

			TableItem item = new TableItem(view.getTable(), SWT.NONE);

			item.setText(0, plugin.getName());
			item.setText(1, plugin.getDescription());
			item.setData(plugin);
		}

		updateButtons();
	}

	private void doRemoveModule() {
		int[] i = view.getTable().getSelectionIndices();

		// Removal needs exactly one selected row; zero rows and several rows give the same
		// message.
		if (i.length != 1) {
			MainFrame.displayErrorDialog("No module selected.", false);
			return;
		}

		Plugin plugin = (Plugin) view.getTable().getItem(i[0]).getData();
		if (!com.selsavio.plugins.PluginManager.canUninstall(plugin)) {
			MainFrame.displayErrorDialog("The selected module can't be uninstalled.", false);
			return;
		}

		view.getTable().remove(i[0]);

		try {
			com.selsavio.plugins.PluginManager.uninstall(plugin);
		} catch (IOException e) {
			// just swallow this error
		}
	}

	private void updateButtons() {
		TableItem[] selItems = view.getTable().getSelection();

		// Enabled only for a single selected plugin that PluginManager allows to uninstall, so the
		// checks in doRemoveModule are normally already met.
		view.getRemovePluginButton().setEnabled((selItems.length == 1) && com.selsavio.plugins.PluginManager.canUninstall((Plugin) selItems[0].getData()));
	}

	public void handlePluginReload() {
		if (!isVisible()) {
			return;
		}

		update();
	}

	private void doClose() {
		setVisible(false);
	}

	private boolean isVisible() {
		return ((view != null) && (!view.isDisposed()) && (view.isVisible()));
	}

	public static void openModules(final String[] filenames) {
		// Before plugins finish loading, the request is queued as a startup event that calls
		// openModules again, which checks the loaded state once more.
		if (!PluginManager.getInstance().isLoaded()) {
			StartupMonitor.addStartupEvent(new Runnable() {
				public void run() {
					openModules(filenames);
				}
			});

			return;
		}

		SwtThread.syncExec(new Runnable() {
			public void run() {
				// The window is shown first because installModule uses the view's shell for its
				// progress and error dialogs.
				PluginsController.getInstance().setVisible(true);

				String successes = "";

				for (String filename : filenames) {
					// Passing true hides I/O errors for this batch, and failed files simply drop
					// out of the success list.
					String name = PluginsController.getInstance().installModule(filename, true);

					if (name != null) {
						successes = successes + name + "\n";
					}
				}

				if (successes.length() > 0) {
					SStandardDialog.displayMessageDialog("The following modules were successfully installed:\n\n" + 
							successes, false);
				}
			}
		});
	}
}
