// Stand-in for the IM SDK's conversation view (the SDK is not served): it names the user the chat
// is with, from the title of the link that opened the screen. No messages are kept or sent.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConversationFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity().getIntent().getData();
        TextView title = new TextView(getActivity());
        title.setText(uri == null ? null : uri.getQueryParameter("title"));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setPadding(0, 24, 0, 24);
        return title;
    }
}
