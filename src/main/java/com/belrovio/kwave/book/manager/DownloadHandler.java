/*
 * Turns status codes posted to the download manager's handler into UI feedback. Codes 100, 120 and
 * 150 show a toast. Codes 130 and 140 report success or failure, with the save path, to the
 * manager's context when that context is a MainActivity. Any other code is ignored.
 */
package com.belrovio.kwave.book.manager;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belrovio.kwave.book.MainActivity;
import com.belrovio.kwave.book.R;

class DownloadHandler extends Handler {
    final DownloadManager manager;

    DownloadHandler(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 100){
            // Reads the manager's static context, which must be set before such a message arrives.
            Toast.makeText(manager.context, R.string.server_connect_error, Toast.LENGTH_SHORT).show();
        }else if( msg.what == 120  ){
            Toast.makeText(manager.context, "\ufffd\ufffd\u03f5\ufffd?\ufffd\ufffd\ufffd\ufffd \ufffd\u0534\u03f4\ufffd.", Toast.LENGTH_SHORT).show();
        }else if(msg.what == 130){
            // Code 130 reports success; savePath is read when the message is handled, so it
            // reflects the manager's value at that moment, and exceptions from the callback are
            // printed rather than reaching the looper.
            try {
                if (manager.context instanceof MainActivity)
                    ((MainActivity) manager.context).onDownloadResult(true, manager.savePath);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }else if(msg.what == 140){
            // Same as code 130 but reports failure; a context that is not a MainActivity gets
            // nothing.
            try {
                if (manager.context instanceof MainActivity)
                    ((MainActivity) manager.context).onDownloadResult(false, manager.savePath);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        else if(msg.what == 150){
            Toast.makeText(manager.context, "SDCard \ufffd\ubdee\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u0574\u03f4\ufffd.", Toast.LENGTH_SHORT ).show();
        }

    }
}
