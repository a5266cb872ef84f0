/*
 * Introductory wizard page that loads the HTML resource RelocationIntro.html from beside this
 * class and displays it in an embedded browser, creating the view once on first request.
 */
package com.selsavio.db.relocationwizard;

import com.selsavio.util.SUtility;
import com.selsavio.util.gui.CompositeWithBrowser;
import com.selsavio.util.gui.SwtWizardPage;

import org.eclipse.swt.widgets.Composite;

public class PageRelocationIntro extends SwtWizardPage {
   private CompositeWithBrowser view;

   public PageRelocationIntro(DbRelocationWizard wizard) {
      super(wizard);
   }

   @Override
   public Composite getView(Composite parent) {
      if (view == null) initView(parent);
      return view;
   }

   @Override
   public String getTitle() {
      return "Introduction";
   }

   private void initView(Composite parent) {
      view = new CompositeWithBrowser(parent);
      String text = SUtility.readStringFromJar(getClass(), "RelocationIntro.html");
      view.getBrowser().setText(text);
   }

}
