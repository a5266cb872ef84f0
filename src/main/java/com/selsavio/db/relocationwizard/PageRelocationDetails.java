/*
 * Wizard page showing, in read-only text fields, the directory the database is moved from and the
 * one it is moved to, both read from the wizard's RelocationModel when the view is first built.
 */
package com.selsavio.db.relocationwizard;

import com.selsavio.util.gui.SwtWizardPage;

import org.eclipse.swt.widgets.Composite;

public class PageRelocationDetails extends SwtWizardPage {
   private RelocationDetailsComposite view;

   public PageRelocationDetails(DbRelocationWizard wizard) {
      super(wizard);
   }

   @Override
   public Composite getView(Composite parent) {
      if (view == null) initView(parent);
      return view;
   }

   @Override
   public String getTitle() {
      return "Relocation Details";
   }

   private void initView(Composite parent) {
      view = new RelocationDetailsComposite(parent);
      wizard.refresh();
      parent.layout();
      this.view.setFromLocation(getModel().getCurrentDatabaseDataDir());
      this.view.setToLocation(getModel().getNewDatabaseDataDir());
   }

   public RelocationModel getModel() {
      // This cast holds only when the page belongs to a DbRelocationWizard, which the
      // constructor's parameter type requires.
      return ((DbRelocationWizard) wizard).getModel();
   }
}
