/*
 * Stand-in for org.openintents.filemanager.FileManagerActivity of the OI File Manager app (not served by
 * any package registry). A small working replacement: the files of a folder are listed (folders first,
 * then files, each by name, with ".." to go up, listed again each time the screen is shown), a folder
 * tapped is moved into, a file tapped is handed to onFileSelected. Only the members its subclasses (the
 * app's CustomFileManagerActivity and FolderActivity) use. The screen is the host app's layout named "filelist" (looked up by name, so this
 * file needs none of the app's classes) holding a ListView @android:id/list; without it a plain list is shown.
 */
package org.openintents.filemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileManagerActivity extends ListActivity {
  /** showDialog id: asks a name and creates that folder in the current one. */
  protected static final int DIALOG_NEW_FOLDER = 1;

  private static final String PARENT_ENTRY = "..";

  /** The folder listed. */
  protected File currentDirectory;
  /** Root of the storage the browser starts from. */
  protected String storageRoot;
  /** Shown while the subclass works on the current folder; closed by dismissProgress. */
  protected ProgressDialog progressDialog;

  private final List<File> entries = new ArrayList<File>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int layout = getResources().getIdentifier("filelist", "layout", getPackageName());
    if (layout != 0) {
      setContentView(layout);
    }
    storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    File initial = getInitialFolder();
    onFolderOpened(initial != null ? initial : new File(storageRoot));
  }

  /** Lists the current folder again each time the screen is shown, so files put there meanwhile appear. */
  @Override
  protected void onResume() {
    super.onResume();
    if (currentDirectory != null) {
      refreshList();
    }
  }

  /** The folder shown first. */
  protected File getInitialFolder() {
    return new File(storageRoot);
  }

  /** Moves into the folder and lists it (a file: its folder); anything else that is not a readable folder is left as it is. */
  public void onFolderOpened(File folder) {
    if (folder != null && folder.isFile()) {
      folder = folder.getParentFile();
    }
    if (folder == null || !folder.isDirectory()) {
      return;
    }
    currentDirectory = folder;
    refreshList();
    onFolderChanged(folder);
  }

  /** Told each time another folder is shown. */
  public void onFolderChanged(File folder) {
    setTitle(folder.getAbsolutePath());
  }

  /** A file was tapped: opened by whatever activity views its type. */
  public void onFileSelected(File file) {
    String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, file.getName(), Toast.LENGTH_SHORT).show();
    }
  }

  /** Closes the progress dialog if one is shown. */
  public void dismissProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    progressDialog = null;
  }

  /** Lists the current folder again. */
  protected void refreshList() {
    entries.clear();
    File[] files = currentDirectory.listFiles();
    if (files != null) {
      Arrays.sort(files, new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
          if (a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
          }
          return a.getName().compareToIgnoreCase(b.getName());
        }
      });
    }
    List<String> names = new ArrayList<String>();
    File parent = currentDirectory.getParentFile();
    if (parent != null) {
      entries.add(parent);
      names.add(PARENT_ENTRY);
    }
    if (files != null) {
      for (File file : files) {
        entries.add(file);
        names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
      }
    }
    setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    if (position < 0 || position >= entries.size()) {
      return;
    }
    File file = entries.get(position);
    if (file.isDirectory()) {
      onFolderOpened(file);
    } else {
      onFileSelected(file);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    if (id != DIALOG_NEW_FOLDER) {
      return super.onCreateDialog(id);
    }
    final EditText name = new EditText(this);
    return new AlertDialog.Builder(this)
        .setTitle("新しいフォルダ")
        .setView(name)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            String text = name.getText().toString().trim();
            if (text.length() > 0 && currentDirectory != null && new File(currentDirectory, text).mkdirs()) {
              refreshList();
            }
            name.setText("");
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .create();
  }
}
