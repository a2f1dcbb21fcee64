/*
 * Debug screen, built in code, that changes the server address held by EnvConfig. onCreate lists
 * the default host, plus the current host when it differs, above an input box and a button for
 * typing any address. Tapping a list entry and submitting a non-empty trimmed address both go
 * through switchHost, which sets the host, shows a toast and closes the screen.
 */
package cn.galtadex.cupid.android.module.common.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.galtadex.cupid.android.common.EnvConfig;
import cn.galtadex.cupid.android.common.base.BaseActivity2;
import cn.galtadex.cupid.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 调试：切换服务器地址
 */
public class DebugEnvConfigActivity extends BaseActivity2 {
    private EditText hostInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("切换配置");

        final List<String> hosts = new ArrayList<>();
        hosts.add(EnvConfig.DEFAULT_HOST);
        // The current host is added only when it differs from the default, so no address appears
        // twice; when both are equal the list has one entry.
        if (!EnvConfig.DEFAULT_HOST.equals(EnvConfig.host)) {
            hosts.add(EnvConfig.host);
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, hosts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes hosts directly because the adapter was built over this same
                // list.
                switchHost(hosts.get(position));
            }
        });

        hostInput = new EditText(this);
        hostInput.setHint("输入服务器地址，如 http://host:port");
        hostInput.setSingleLine(true);

        Button okButton = new Button(this);
        okButton.setText("切换");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input of only spaces counts as empty and gets the
                // prompt toast instead of a switch.
                String host = hostInput.getText().toString().trim();
                if (TextUtils.isEmpty(host)) {
                    ToastUtils.show("请输入服务器地址");
                } else {
                    switchHost(host);
                }
            }
        });

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(hostInput, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        content.addView(okButton, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The list is added last with MATCH_PARENT height, so it fills the space left below the
        // input and the button.
        content.addView(listView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(content);
    }

    /**
     * Shared by both ways of choosing a host; finish() closes the screen right after the host
     * changes.
     */
    private void switchHost(String host) {
        EnvConfig.setHost(host);
        ToastUtils.show("已切换到" + host);
        finish();
    }
}
