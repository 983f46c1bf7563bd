/*
 * Lets the user search a song catalogue and add a song to the skill whose id came in the Intent.
 * The shared keyword field is set from the text box on each change and decides which server
 * replies are shown. The default list from loadOriginalRecordListStrict is shown only while the
 * box is empty, and search results only when they match the current text. Replies fill the songs
 * list in place and notify MusicsSearchAdapter; tapping a row calls addSkillSong and shows a toast
 * on success without changing the list.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.adapter.MusicsSearchAdapter;
import cn.welvonia.domain.KaraokeDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.imp.impl.HotSearchSongImpl;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSMusicSearchActivity extends YYSBaseActivity implements View.OnClickListener {

    private ImageView backIcon;
    private EditText searchInput;
    private TextView searchButton;
    private RecyclerView recyclerView;
    private MusicsSearchAdapter adapter;
    private List<KaraokeDomain> songs = new ArrayList<>();
    /**
     * pageSize caps each search request; userSkillId defaults to 0 if the extra is missing.
     */
    private int pageSize = 20, userSkillId;
    /**
     * Latest text of the search box; it is null until the first edit, which TextUtils.isEmpty
     * treats as empty.
     */
    private String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_search);

        initViews();
        initList();
        // Fills the list before any typing; because keyword is still null, handleSongs accepts the
        // reply.
        loadDefaultSongs();
    }

    private void initViews() {
        userSkillId = getIntent().getIntExtra("user_skill_id", 0);
        backIcon = (ImageView) findView(R.id.iv_back);
        searchInput = (EditText) findView(R.id.et_search);
        searchButton = (TextView) findView(R.id.tv_search);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        backIcon.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new InputEditTextWatch());
    }

    private void initList() {
        adapter = new MusicsSearchAdapter(this, songs);
        recyclerView.setAdapter(adapter);

        FixLinearLayoutManager linearLayoutManager = new FixLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter.setOnItemClickListener(new MusicsSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(KaraokeDomain song, int position) {
                addSong(song);
            }
        });
    }

    private void addSong(KaraokeDomain song) {
        UserSkillInfoImpl.getInstance().addSkillSong(userSkillId, song.getOmId(), new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleAddResult((Long) object);
            }

            @Override
            public void onError(Exception e) {
            }

            public void handleAddResult(Long result) {
                if (result == 1) {
                    showToast("添加成功");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_search:
                // The button re-runs the search for the current text; with an empty box it does
                // nothing, since clearing the box already reloaded the default list.
                if (!TextUtils.isEmpty(keyword)) {
                    searchSongs(keyword);
                }
                break;
        }
    }

    private void loadDefaultSongs() {
        HotSearchSongImpl.getInstance().loadOriginalRecordListStrict(new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleSongs((List<KaraokeDomain>) object);
            }

            public void handleSongs(List<KaraokeDomain> songs) {
                // The keyword check drops a default list that arrives after the user has started
                // typing, so it cannot overwrite search results.
                if (TextUtils.isEmpty(keyword) && songs != null && songs.size() > 0) {
                    YYSMusicSearchActivity.this.songs.clear();
                    YYSMusicSearchActivity.this.songs.addAll(songs);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }


    private class InputEditTextWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole text from the widget, not the changed span, and stores it in keyword
            // before any request is sent, so reply handlers compare against the newest text.
            String input = searchInput.getText().toString();
            keyword = input;
            // Clearing the box hides the keyboard and restores the default list; any other change
            // searches at once, one request per text change.
            if (TextUtils.isEmpty(input)) {
                InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                loadDefaultSongs();
            } else {
                searchSongs(input);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * name is captured per request and compared with keyword on reply. For example, typing 'a'
     * then 'ab' sends two requests, and if the 'a' reply arrives last it is dropped because
     * keyword is already 'ab'.
     */
    private void searchSongs(final String name) {
        HotSearchSongImpl.getInstance().searchSongsWithCallback(name, 0, pageSize, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleSongs((List<KaraokeDomain>) object);
            }

            @Override
            public void onError(Exception e) {
            }

            public void handleSongs(List<KaraokeDomain> songList) {
                // A null or empty result leaves the previous rows in place.
                if (name.equals(keyword) && songList != null && songList.size() > 0) {
                    songs.clear();
                    songs.addAll(songList);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
