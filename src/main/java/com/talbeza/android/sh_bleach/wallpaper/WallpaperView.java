/*
 * Hosts two screens in one layout: a grid of thumbnails fed by ImageAdapter, and a full preview
 * with an action button overlay. Before the user interacts, the host has to supply the image
 * source through setWallpaperViewInterface, the image count through setWallpaperCount and the
 * managers through setManager; the save task reads contentsManager for its folder name. Tapping a
 * cell decodes a preview and switches to it. The button starts a save or set task depending on
 * WallpaperConfig.enabled, and the task field allows only one at a time. The back key and a
 * finished task return to the grid through switchView.
 */
package com.talbeza.android.sh_bleach.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.util.BitmapUtils;
import com.talbeza.android.util.ImageViewUtil;

import java.io.IOException;
import java.io.InputStream;

public class WallpaperView extends LinearLayout {
    /**
     * Also reached from ImageAdapter's loadTask, which calls notifyDataSetChanged on it.
     */
    ImageAdapter adapter;
    View overlayLayout;
    View previewLayout;
    ImageView previewImage;
    View gridLayout;
    private GridView gridView;
    /**
     * Layout id of the visible screen, either the grid or the preview layout; switchView and
     * onKeyDown compare against it.
     */
    int currentView;
    /**
     * Position last tapped in the grid; both tasks open this thumbnail.
     */
    int selectedIndex;
    int thumbnailWidth; 
    /**
     * Non-null from a button press until onPostExecute clears it, which blocks a second task.
     */
    WallpaperTask task;
    private MGFileManager fileManager;
    MGContentsManager contentsManager;
    /**
     * Width of the default display, used for the grid cell height and the preview decode.
     */
    int screenWidth;
    WallpaperViewInterface wallpaperSource;
    final Object bitmapLock = new Object(); // bitmapsアクセス時ロックオブジェクト
    private int screenHeight;
    final Context context;
    
    private final View.OnClickListener buttonListener = new OnClickListener() {
        
        @Override
        public void onClick(final View arg0) {
            // The check and the assignment both happen on the UI thread, so two taps cannot start
            // two tasks.
            if (task == null) {
                if (WallpaperConfig.enabled) {
                    task = new WallpaperSaveTask(WallpaperView.this);
                } else {
                    task = new WallpaperSetTask(WallpaperView.this);
                }
                task.execute();
            }
        }
    };

    /**
     * Decodes the tapped thumbnail at screen width for the preview. If either stream fails to
     * open, any opened one is closed and the view stays on the grid.
     */
    private final AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
            InputStream streamSize = wallpaperSource.openThumbnail(selectedIndex);
            InputStream stream = wallpaperSource.openThumbnail(selectedIndex);
            if (streamSize != null && stream != null) {
                Bitmap bitmap = BitmapUtils.decodeSampled(streamSize, stream, screenWidth);
                previewImage.setImageBitmap(bitmap);
                previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                switchView(R.id.wallpaper_view_wallpaper_view_layout);
            } else {
                if (streamSize != null) {
                    try {
                        streamSize.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    
    public WallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Both constructors call initView, so views built in code and views inflated from XML are set
     * up alike.
     */
    public WallpaperView(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    
    /**
     * Measures the screen before building the adapter, because the cell height and the thumbnail
     * size depend on screenWidth and thumbnailWidth.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.wallpaper, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));

        // スクリーンサイズを取得
        screenWidth = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        screenHeight = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        // For example, a 720 px screen gives 480.
        thumbnailWidth = screenWidth * 2 / 3; // サムネイルをちょっと大きめにする
        
        gridLayout = findViewById(R.id.wallpaper_view_list_layout);
        previewLayout = findViewById(R.id.wallpaper_view_wallpaper_view_layout);
        overlayLayout = findViewById(R.id.wallpaper_view_wallpaper_view_button_layout);
        gridView = (GridView)findViewById(R.id.wallpaper_view_list);
        adapter = new ImageAdapter(this, getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemListener);
        currentView = R.id.wallpaper_view_list_layout;
        
        previewImage = (ImageView)findViewById(R.id.wallpaper_view_wallpaper_view_image);
        
        Button button = (Button)findViewById(R.id.wallpaper_view_wallpaper_view_button);
        // The label is chosen once here, while buttonListener reads WallpaperConfig.enabled again
        // on each click.
        if (WallpaperConfig.enabled) {
            button.setText(R.string.save_wallpaper);
        } else {
            button.setText(R.string.set_wallpaper);
        }
        button.setOnClickListener(buttonListener);
    }

    /**
     * Does nothing if nextView is already current. Going to the preview fades it in over 250 ms
     * with the overlay hidden meanwhile, then hides the grid and slides in the overlay. Going back
     * fades the overlay out, then shows the grid and fades the preview out over 250 ms.
     */
    final void switchView(int nextView) {
        if (currentView != nextView) {
            if (nextView == R.id.wallpaper_view_wallpaper_view_layout) {
                Animation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(250);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        overlayLayout.setVisibility(View.INVISIBLE);
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        gridLayout.setVisibility(View.INVISIBLE);
                        overlayLayout.setVisibility(View.VISIBLE);
                        overlayLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.option_panel_enter));
                    }
                });
                previewLayout.setVisibility(View.VISIBLE);
                previewLayout.startAnimation(animation);
                // Updated at once for the preview, so a repeated call during the fade-in is
                // ignored.
                currentView = R.id.wallpaper_view_wallpaper_view_layout;
            } else {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        overlayLayout.setVisibility(View.INVISIBLE);
                        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimation.setDuration(250);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                previewLayout.setVisibility(View.INVISIBLE);
                            }
                            
                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }
                            
                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }
                        });
                        gridLayout.setVisibility(View.VISIBLE);
                        previewLayout.startAnimation(alphaAnimation);
                        // Set only when the overlay fade ends, so until then a back press calls
                        // switchView again and restarts the fade-out.
                        currentView = R.id.wallpaper_view_list_layout;
                    }
                });
                overlayLayout.startAnimation(animation);
            }
        }
    }
    
    @Override
    public void onDetachedFromWindow() {
        // メモリリーク対策
        ImageViewUtil.releaseImages((ViewGroup)gridLayout);
        // Releases the images held by the grid, the preview layout and the preview image.
        ImageViewUtil.releaseImages((ViewGroup)previewLayout);
        ImageViewUtil.releaseImage(previewImage);
        // The managers are dropped, so setManager has to be called again if the view is
        // reattached.
        fileManager = null;
        contentsManager = null;
        super.onDetachedFromWindow();
    }

    /**
     * 戻るボタンを押したとき
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the preview is showing; on the grid, and for every other
        // key, the event goes to the superclass.
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (currentView != R.id.wallpaper_view_list_layout) {
                    switchView(R.id.wallpaper_view_list_layout);
                    handled = true;
                }
                break;
            }
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    public void setManager(MGFileManager fileManager, MGContentsManager contentsManager) {
        this.fileManager = fileManager;
        this.contentsManager = contentsManager;
    }
    
    /**
     * 表示する画像数を設定
     * 
     * @param count 画像数
     */
    public void setWallpaperCount(int count) {
        // A new array drops every cached bitmap, and a count of 0 gives an empty grid.
        adapter.count = count;
        adapter.bitmaps = new Bitmap[adapter.count];
        adapter.notifyDataSetChanged();
    }
    
    /**
     * データ取得用 interface を設定する
     * 
     * @param source 設定する WallpaperViewInterface
     */
    public void setWallpaperViewInterface(WallpaperViewInterface source) {
        // Must be set before the grid asks for views or a cell is tapped, since both read it.
        wallpaperSource = source;
    }

    /**
     * WallpaperView が表示する画像のデータを取得するための interface.
     */
    public interface WallpaperViewInterface {

        /**
         * インデックスを指定して該当のInputStreamを取得
         *
         * @param index 位置
         * @return InputStream
         */
        public InputStream openThumbnail(int index);

        /**
         * インデックスを指定して該当のInputStreamを取得
         *
         * @param index 位置
         * @return InputStream
         */
        public InputStream openImage(int index);

        /**
         * インデックスを指定して該当のファイル名を取得
         *
         * @param index 位置
         * @return ファイル名
         */
        public String getImageName(int index);

    }
}
