/*
 * Progress dialog that runs the standard setup, then uses reflection to find a superclass field
 * named mProgressNumber, matched case-insensitively, and sets that view to GONE. Any reflection
 * failure is printed and ignored, so the dialog still shows with the number visible.
 */
package com.ldf.forummodule.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }


   @Override
   protected void onCreate(Bundle bundle) {
       super.onCreate(bundle);
       Method method_setVisibility;
       try {
           // Hide the progress number text view of the parent dialog
           method_setVisibility = TextView.class.getMethod("setVisibility", Integer.TYPE);
           // getSuperclass() is the direct parent of the runtime class, so for a further subclass
           // of this dialog the search would look in this class, which declares no such field.
           for (Field field : getClass().getSuperclass().getDeclaredFields()) {
               if (field.getName().equalsIgnoreCase("mProgressNumber")) {
                   field.setAccessible(true);
                   method_setVisibility.invoke(field.get(this), View.GONE);
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
   }

}
