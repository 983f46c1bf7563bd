/*
 * Shows a user's photo album as a three-column grid, filled in pages of 12 paths from
 * UserPhotoServiceImpl. When the shown userId equals the current user's ssId, a sentinel string
 * "addPhoto" sits at index 0 of photos and its tile opens a camera/gallery dialog. A picked or
 * captured image goes through uploadPhoto to YYSCOSClient, then registerPhoto sends the returned
 * path to the service, and a successful register reloads the album from offset 0. The photos list
 * is shared by the adapter, the click listeners and every service callback, so any index into it
 * must allow for the sentinel at index 0.
 */
package cn.welvonia.activity.tabfragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.YYSImageDetailActivity;
import cn.welvonia.adapter.EasyRecyclerAdapter;
import cn.welvonia.adapter.RecyclerViewHolder;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.COSUploadListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.UserPhotoServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.utils.IFSServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.utils.PermissionUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.FixGridLayoutManager;

import com.tencent.cos.model.COSRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户相册
 */
public class UserAlbumFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private Long userId;
    private EasyRecyclerAdapter<String> adapter;
    private int itemSize;
    /**
     * Backing list handed to the adapter, so the adapter sees every change once
     * notifyDataSetChanged is called; index 0 holds "addPhoto" when isSelf is true.
     */
    private ArrayList<String> photos = new ArrayList<>();
    private BaseDialog photoDialog;
    /**
     * Set in onCreateView before initAdapter runs, because initAdapter and bindItem use it to
     * place and draw the add tile.
     */
    private boolean isSelf = false;
    private String TAG = this.getClass().getSimpleName();

    /**
     * Puts the id under "key", which onCreateView reads back to decide whose album to load and
     * whether isSelf holds.
     */
    public static UserAlbumFragment newInstance(Long userId) {
        UserAlbumFragment fragment = new UserAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("key", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            userId = getArguments().getLong("key");
            if (userId != null && userId.equals(Sheng.getInstance().getCurrentUser().getSsId())) {
                isSelf = true;
            }
        }
        View view = inflater.inflate(R.layout.fragment_user_album, container, false);
        // initRecyclerView must run first: initAdapter calls recyclerView.setAdapter, and the add
        // tile's click needs the photoDialog that initRecyclerView creates.
        initRecyclerView(view);
        initAdapter();
        return view;
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) findView(view, R.id.rv_user_album);
        FixGridLayoutManager layoutManager = new FixGridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Column is derived from the adapter position: position % 3 == 0 is the left
                // column, which keeps a gap on its right; (position + 1) % 3 == 0 is the right
                // column, which keeps a gap on its left; the middle column gets no side gap. For
                // example, position 4 gives 4 % 3 = 1 and 5 % 3 = 2, so it is a middle cell, while
                // position 5 gives 6 % 3 = 0, so it is a right cell. Every cell gets the same top
                // gap.
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                // The 3 dp spacing is converted to pixels for the current screen.
                int px = MyUtils.dpToPxByApp(3.0F);
                if (childAdapterPosition % 3 == 0 || childAdapterPosition == 0) {
                    outRect.left = 0;
                    outRect.right = px;
                    outRect.bottom = 0;
                    outRect.top = px;
                } else if ((childAdapterPosition + 1) % 3 == 0) {
                    outRect.left = px;
                    outRect.right = 0;
                    outRect.bottom = 0;
                    outRect.top = px;
                } else {
                    outRect.left = 0;
                    outRect.right = 0;
                    outRect.bottom = 0;
                    outRect.top = px;
                }
            }
        });
        initDialog();
    }

    private void initAdapter() {
        if (isSelf) {
            // The sentinel is added before the first load; a refreshing load clears the list and
            // puts the sentinel back.
            photos.add(0, "addPhoto");
        }
        // Each square cell is one third of the screen width, so a 1080 px wide screen gives 360 px
        // cells.
        itemSize = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new EasyRecyclerAdapter<String>(getContext(), photos) {

            @Override
            public int getLayoutResId(int viewType) {
                return R.layout.item_user_photo;
            }

            @Override
            public void bindItem(RecyclerViewHolder holder, int pos, final String path) {
                ImageView ivPhoto = holder.getImageView(R.id.iv_user_photo);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivPhoto.getLayoutParams();
                params.height = itemSize;
                params.width = itemSize;
                ivPhoto.setLayoutParams(params);
                // Both the position and the value are checked, so a real photo at index 0 is never
                // drawn as the add tile.
                if (isSelf && pos == 0 && "addPhoto".equals(photos.get(0))) {
                    ivPhoto.setImageResource(R.drawable.express_add);
                } else {
                    // Asks YYSCOSClient for a 120x120 sized variant of the stored path; chat_album
                    // is shown as the placeholder.
                    String cosSizeImagePath = YYSCOSClient.getInstance().pullSizeImagePath(UserAlbumFragment.this.getContext(), path, 120, 120);
                    ImageLoader.getInstance().loadUrl(context, cosSizeImagePath, R.drawable.chat_album, ivPhoto);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new EasyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores clicks on positions that are no longer in the list.
                if (position < photos.size()) {
                    if (isSelf && position == 0 && "addPhoto".equals(photos.get(0))) {
                        if (photoDialog != null && !photoDialog.isShowing()) {
                            photoDialog.show();
                        }
                    } else {
                        String photo = photos.get(position);
                        Intent intent_show = new Intent(getContext(), YYSImageDetailActivity.class);
                        intent_show.putExtra("uri", photo);
                        // The viewer gets a copy of the list without the sentinel, so it only sees
                        // real photos; the clicked photo is passed by its path under "uri", not by
                        // its index.
                        ArrayList<String> viewerPhotos = new ArrayList<>();
                        viewerPhotos.addAll(photos);
                        if (isSelf && "addPhoto".equals(viewerPhotos.get(0))) {
                            viewerPhotos.remove(0);
                        }
                        intent_show.putStringArrayListExtra("imgs", viewerPhotos);
                        startActivity(intent_show);
                    }
                }
            }
        });
        // The long-click deletion handler is attached only when this comparison holds.
        if (userId == Sheng.getInstance().getCurrentUser().getSsId()) {
            adapter.setOnItemLongClickListener(new EasyRecyclerAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, final int position) {
                    // The add tile cannot be deleted; any other tile asks for confirmation and
                    // then deletes by position.
                    if (position < photos.size() && !"addPhoto".equals(photos.get(position))) {
                        DialogUtils.showMsgDialog(getContext(), "是否删除该图片？", new DialogUtils.ClickListener() {
                            @Override
                            public void onConfirm() {
                                deletePhoto(position);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            });
        }
        // The first page is loaded from offset 0.
        loadPhotos(true);
    }

    /**
     * Builds a dialog anchored at the bottom with camera, album and cancel buttons. All three
     * buttons share dialogClickListener, a field that is already set when the fragment is
     * constructed, before this method runs.
     */
    private void initDialog() {
        photoDialog = new BaseDialog(getContext(), R.style.send_gift_dialog);
        photoDialog.setContentView(R.layout.dialog_user_info_head);
        photoDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        photoDialog.setGravityType(0);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setWidthPercent(0d);
        photoDialog.setHeightDp(137.0F);
        photoDialog.applyLayoutParams();
        Button btnCamera = (Button) photoDialog.findViewById(R.id.btn_user_camera);
        Button btnAlbum = (Button) photoDialog.findViewById(R.id.btn_user_album);
        Button btnCancel = (Button) photoDialog.findViewById(R.id.btn_user_cancel);
        btnCamera.setOnClickListener(dialogClickListener);
        btnAlbum.setOnClickListener(dialogClickListener);
        btnCancel.setOnClickListener(dialogClickListener);
    }

    /**
     * Routes the dialog buttons by view id: the camera and album buttons close the dialog before
     * starting an intent, and cancel only closes it if it is showing.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_user_camera:
                    photoDialog.dismiss();
                    // Runtime permissions exist only from API 23; there the camera opens only when
                    // requestCameraAndStorage returns true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (PermissionUtils.requestCameraAndStorage(getActivity())) {
                            openCamera();
                        }
                    } else {
                        openCamera();
                    }
                    break;
                case R.id.btn_user_album:
                    photoDialog.dismiss();
                    // Gallery picks use request code 10035. They are started on the host activity,
                    // so the result goes to that activity's onActivityResult, and this fragment
                    // handles 10035 only if the activity passes it on.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    final PackageManager packageManager = activity.getPackageManager();
                    // fall back to a generic content picker when no gallery app handles ACTION_PICK
                    if (intent.resolveActivity(packageManager) == null) {
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.setType("image/*");
                        getActivity().startActivityForResult(i, 10035);
                    } else {
                        getActivity().startActivityForResult(intent, 10035);
                    }
                    break;
                case R.id.btn_user_cancel:
                    if (photoDialog != null && photoDialog.isShowing()) {
                        photoDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void openCamera() {
        // The capture target is the cache path plus "temp"; onActivityResult rebuilds this exact
        // path for request 10036, so both places must stay in step. If the file already exists,
        // createNewFile returns false and the camera writes over it.
        File temp = new File(IFSServiceImpl.getInstance().getChatPicCachePath() + "temp");//指定存放拍摄照片的位置
        try {
            temp.createNewFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
            getActivity().startActivityForResult(intent, 10036);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadPhotos(final boolean isRefresh) {
        // A refresh starts at offset 0; otherwise the next page starts at the current list size.
        // Each request asks for 12 items.
        UserPhotoServiceImpl.getInstance().getPhotos(userId, isRefresh ? 0 : photos.size(), 12, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                List<String> list = (List) result;
                // A null or empty result leaves the list as it was, even when refreshing, so old
                // entries stay on screen.
                if (list != null && list.size() > 0) {
                    if (isRefresh) {
                        photos.clear();
                    }
                    photos.addAll(list);
                    // After a refresh cleared the list, the sentinel is put back in front for the
                    // user's own album.
                    if (isSelf && !"addPhoto".equals(photos.get(0))) {
                        photos.add(0, "addPhoto");
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * 照片删除
     */
    public void deletePhoto(final int position) {
        // The server is told which photo to delete by its path at position. Result code 1 means
        // deleted and 2 means the login has expired; any other code is ignored silently.
        UserPhotoServiceImpl.getInstance().deletePhoto(photos.get(position), new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                Long code = (Long) result;
                if (code == 1) {
                    // The list may have changed while the request was pending, so the index is
                    // checked again before removing.
                    if (position < photos.size()) {
                        photos.remove(position);
                        adapter.notifyDataSetChanged();
                        showToast("删除成功");
                    }
                } else if (code == 2) {
                    showToast("登录失效，请重新登录");
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("删除异常");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10035) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                try {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Resolves the picked content URI to a file path via the DATA column. Any
                    // failure here shows a toast and nothing is uploaded.
                    Cursor cursor = MediaStore.Images.Media.query(getContext().getContentResolver(), selectedImage, filePathColumn);
                    try {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        uploadPhoto(picturePath);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    showToast("文件不可用");
                }
            }
        } else if (requestCode == 10036) {
            if (resultCode == Activity.RESULT_OK) {
                // Same path that openCamera passed to the camera as EXTRA_OUTPUT, so this is the
                // captured image.
                File temp = new File(IFSServiceImpl.getInstance().getChatPicCachePath() + "temp");//指定存放拍摄照片的位置
                uploadPhoto(temp.getAbsolutePath());
            }
        }
    }

    private void uploadPhoto(String path) {
        // Progress and upload failure are not handled. An unreadable file shows a toast, and only
        // a successful upload with a non-null path goes on to registerPhoto.
        YYSCOSClient.getInstance().uploadImage(path, new COSUploadListener() {
            @Override
            public void onProgress(COSRequest cosRequest, long l, long l1) {

            }

            @Override
            public void fileCannotRead() {
                showToast("文件不可用");
            }

            @Override
            public void upLoadSuccess(String realPath) {
                if (realPath != null) {
                    registerPhoto(realPath);
                }
            }

            @Override
            public void upLoadFailed(String errMsg) {

            }
        });
    }

    /**
     * 图片地址注册
     */
    public void registerPhoto(final String photoUrl) {
        // Sends the uploaded path to the service. Code 1 shows a success toast and reloads from
        // offset 0, which rebuilds the list with the sentinel; code 2 reports that the login has
        // expired; null or other codes and errors do nothing.
        UserPhotoServiceImpl.getInstance().uploadPhoto(photoUrl, new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                Long code = (Long) result;
                if (code != null && code == 1) {
                    showToast("上传成功");
                    loadPhotos(true);
                } else if (code != null && code == 2) {
                    showToast("登录失效，请重新登录");
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }
}
