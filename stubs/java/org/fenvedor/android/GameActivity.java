// Stand-in for the game engine's activity: lists the game folder it is given (the intent's file Uri) and shows the
// game bridge's toasts (GameToastEvent).
package org.fenvedor.android;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;

import de.greenrobot.event.EventBus;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        File folder = data == null ? null : new File(data.getPath());
        String[] names = folder == null ? null : folder.list();
        StringBuilder text = new StringBuilder().append(folder).append(names == null ? " (no folder)\n" : "\n");
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                text.append(name).append(new File(folder, name).isDirectory() ? "/\n" : "\n");
            }
        }
        TextView textView = new TextView(this);
        textView.setText(text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(GameToastEvent event) {
        Toast.makeText(this, event.text, Toast.LENGTH_SHORT).show();
    }
}
