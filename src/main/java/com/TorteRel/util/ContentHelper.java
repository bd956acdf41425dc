/*
 * Opens a file in any installed app able to view it, by exposing the file as a FileProvider
 * content URI and showing an error dialog when no app handles its type.
 */
package com.TorteRel.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.TorteRel.R;

import java.io.File;

public class ContentHelper {

    public static void openFileViewer(Context applicationContext, File file) {
        Intent intent = new Intent();
        // The authority must match a FileProvider declared for this app and the file must lie
        // within its configured paths, otherwise getUriForFile throws IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(applicationContext, applicationContext.getString(R.string.content_file_provider_authority), file);
        String mimeType = applicationContext.getContentResolver().getType(contentUri);
        intent.setDataAndType(contentUri, mimeType);
        // Without this grant the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        try {
            applicationContext.startActivity(intent);
        } catch(ActivityNotFoundException ex) {
            // No activity handles this MIME type, so the dialog names the unsupported type.
            AlertDialog.Builder builder = new AlertDialog.Builder(applicationContext);
            builder.setTitle(applicationContext.getString(R.string.content_helper_error_title));
            builder.setMessage(String.format(applicationContext.getString(R.string.content_helper_error_no_app), intent.getType()));
            builder.setNeutralButton(applicationContext.getString(R.string.content_dialog_ok), null);
            builder.show();
        }
    }
}
