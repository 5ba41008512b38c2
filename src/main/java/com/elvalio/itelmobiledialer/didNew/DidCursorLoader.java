package com.elvalio.itelmobiledialer.didNew;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import app.database.DataHelper;

/**
 * Loads the DID list from the local database instead of querying the given URI.
 */
class DidCursorLoader extends CursorLoader {
   final DidListFragment owner;
   // Made on the main thread, as its handler needs that looper.
   private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

   DidCursorLoader(DidListFragment fragment, Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      super(context, uri, projection, selection, selectionArgs, sortOrder);
      this.owner = fragment;
   }

   @Override
   public Cursor loadInBackground() {
      try {
         // Stores the cursor on the fragment as well as returning it; on SQLException the
         // fragment's previous cursor is returned.
         this.owner.didCursor = DataHelper.getInstance(this.owner.getActivity()).getDids();
      } catch (SQLException e) {
         e.printStackTrace();
      }

      if(this.owner.didCursor != null) {
         // Registers for didUri changes so the loader reloads when DID rows change.
         this.owner.didCursor.setNotificationUri(this.getContext().getContentResolver(), DataHelper.didUri);
         // The loader listens to the cursor, so a change of didUri starts a new load.
         this.owner.didCursor.registerContentObserver(this.observer);
      }

      return this.owner.didCursor;
   }
}
