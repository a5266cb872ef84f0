/*
 * Background task that runs the model's relocation off the UI thread, so the process page can poll
 * for completion.
 */
package com.selsavio.db.relocationwizard;

import com.selsavio.base.BackgroundTask;

public class RelocateDatabase extends BackgroundTask {
   private RelocationModel model;
   public boolean allDone = false;

   public RelocateDatabase(RelocationModel model) {
      super("Database relocation...");
      this.model = model;
   }

   @Override
   public Object call() throws Exception {
      model.doRelocation();
      allDone = true;
      return null;
   }

}
