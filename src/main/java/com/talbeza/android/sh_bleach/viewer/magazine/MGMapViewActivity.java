/*
 * Shows a map with pins loaded from a JSON array in the "mapdata" intent extra, the device's
 * current location, and a list panel of the same pins. Tapping a pin or a list row stores its
 * index in selectedIndex and opens a balloon anchored at that pin, after which a Handler message
 * shifts the map centre so a tall balloon fits on screen. The balloon's buttons open the pin's URL
 * or return its page number to the caller as the activity result. The list panel takes half the
 * display, slides in and out, and the map is resized to the other half once the slide-in ends. The
 * location menu item keeps asking for a fix every half second for up to one minute.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomMapActivity;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListener;

/**
 * 地図表示画面。
 *<p>
 * オーバーレイを追加した地図上に、GPSの現在位置を表示することができます。
 *</p>
 */
public class MGMapViewActivity extends CustomMapActivity
    implements Animation.AnimationListener
{
    /** 地図のビュー。 */
    MapView mapView;
    /** ダブルタップを判定するためのジェスチャー検出。 */
    GestureDetector gestureDetector;
    /** マーカーなどの情報をピンオーバーレイとして地図上に持つオーバーレイクラス。 */    
    MGMapOverlay mapOverlay;
    /** 現在位置を表示するオーバーレイ。 */
    MyLocationOverlay myLocationOverlay;
    /** マーカーをタップしたとき表示させる吹き出し。 */
    View infoWindow;
    /** 選択中のアイテムのインデックス。現在位置へ移動したときは-1。 */
    int selectedIndex;

    /**
     * Balloon widgets found in onCreate and filled by showItemInfo for whichever item is selected.
     */
    private TextView titleView;
    private TextView snippetView;
    private Button linkButton;
    private Button pageButton;

    private RelativeLayout panelLayout;
    private View landscapeView;
    private View portraitView;
    /**
     * Orientation recorded by updateLayout; hidePanel, updateLayoutAnimated and adjustMapLayout
     * read it instead of the current configuration, so updateLayout must run before them.
     */
    private int orientation;
    /**
     * Time the location search started; message 3 keeps retrying only while less than 60000 ms
     * have passed since this.
     */
    long lastLocateTime;
    
    /**
     * Double taps zoom in one level while keeping the tapped pixel fixed;
     * MGMapOverlay.onTouchEvent passes every map touch through this detector first.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onDoubleTap(MotionEvent e) {
            mapView.getController().zoomInFixing((int)e.getX(), (int)e.getY());
            
            return true;
        }
    };
    
    /**
     * Message 1 and 2 recentre the map for a balloon (1 jumps, 2 animates) with the item's
     * GeoPoint in obj; message 3 polls for the current location.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 1:
                //  吹き出しが地図内に収まるように中心位置を補正する
            case 2:
                // Case 1 falls through into this shared code, and only the final branch tells the
                // two apart. Nothing is done if the balloon was closed before the message arrived.
                if (infoWindow.isShown()) {
                    if (infoWindow.getHeight() == 0 || mapView.getHeight() == 0) {
                        //  レイアウト前なのでサイズが決まるまで再送する
                        handler.sendMessageDelayed(handler.obtainMessage(msg.what, msg.obj), 0);
                        break;
                    }
                    // The shift only happens when the balloon is taller than half the map.
                    // Example: map height 800 and balloon height 500 give p1 at y 400 and p2 at y
                    // 300, so diff is the latitude span of 100 pixels. Because latitude falls as y
                    // grows, diff is negative and the new centre lies 100 pixels north of the pin.
                    // The pin then sits at y 500 and the bottom-anchored balloon reaches exactly
                    // to y 0.
                    GeoPoint point = null;
                    GeoPoint targetPoint = (GeoPoint)msg.obj;
                    int height = mapView.getHeight();
                    int windowHeight = infoWindow.getHeight();
                    if ((height / 2) < windowHeight) {
                        int width = mapView.getWidth();
                        Projection p = mapView.getProjection();
                        // Both samples use the same x column, so only the latitude difference
                        // matters. The map's projection converts the pixel distance into latitude
                        // degrees at the current zoom.
                        GeoPoint p1 = p.fromPixels(width - 1, height / 2);
                        GeoPoint p2 = p.fromPixels(width - 1, height / 2 - (windowHeight - (height / 2)));
                        int diff = p1.getLatitudeE6() - p2.getLatitudeE6();
                        point = new GeoPoint(targetPoint.getLatitudeE6() - diff, targetPoint.getLongitudeE6());
                        if (point != null) {
                            if(2 == msg.what) {
                                animateMapTo(point);
                            } else {
                                setMapCenter(point);
                            }
                        }
                    }
                }
                break;
            case 3:
                boolean isSuccess = false;
                // Stays null until the location overlay has a fix. When one is found the balloon
                // is hidden and selectedIndex becomes -1, as the field comment states.
                GeoPoint myPoint = myLocationOverlay.getMyLocation();
                if (null != myPoint) {
                    infoWindow.setVisibility(View.GONE);
                    animateMapTo(myPoint);
                    selectedIndex = -1;
                    isSuccess = true;
                }
                if (!isSuccess) {
                    //  現在位置が取得できるまで1分間再試行する
                    if(System.currentTimeMillis() - lastLocateTime < 60000L) {
                        handler.sendMessageDelayed(handler.obtainMessage(3), 500);
                    }
                    else {
                        MGDialogManager.showSingleButtonAlertDialog(MGMapViewActivity.this, getString(R.string.Dialog_Title_NoGPS), getString(R.string.Dialog_Message_GPSRetry), null);
                    }
                }
                break;
            }
        }
    };
    
    /**
     * Reports to the map activity that no route is being drawn.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    /**
     * Slides the panel out the way it came in: left by its own width in landscape, down by its own
     * height in portrait. The map is set to fill its parent first so it covers the space the panel
     * leaves. Nothing happens when the panel is already hidden.
     */
    final void hidePanel() {
        int toX = 0;
        int toY = 0;
        
        if (panelLayout.isShown()) {
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                toX = panelLayout.getWidth() * -1;
            }
            else {
                toY = panelLayout.getHeight();
            }
            mapView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            TranslateAnimation animation = new TranslateAnimation(0, toX, 0, toY);
            animation.setDuration(500);
            panelLayout.startAnimation(animation);
            panelLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Fills the balloon from item index and hides the snippet, link or page views when the item
     * has no such value (a null snippet or url, or page -1). The balloon is then pinned to the
     * item's point in map coordinates, so it moves with the map. The centre is moved at once, and
     * a correction message is posted with the same point. The animate flag decides between
     * animateTo with message 2 and setCenter with message 1.
     */
    private void showItemInfo(int index, boolean animate) {
        MGOverlayItem item = (MGOverlayItem) mapOverlay.createItem(index);
        GeoPoint point = item.getPoint();

        titleView.setText(item.getTitle());
        titleView.requestLayout();
        String snippet = item.getSnippet();
        snippetView.setText(snippet);
        snippetView.setVisibility(null != snippet ? View.VISIBLE : View.GONE);
        linkButton.setVisibility(null != item.url ? View.VISIBLE : View.GONE);
        pageButton.setVisibility(-1 != item.page ? View.VISIBLE : View.GONE);
        infoWindow.setVisibility(View.VISIBLE);
        // BOTTOM_CENTER with MODE_MAP places the balloon's bottom middle on the GeoPoint, which is
        // why the Handler only needs to shift the centre north.
        MapView.LayoutParams params = new MapView.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            point, MapView.LayoutParams.BOTTOM_CENTER);
        params.mode = MapView.LayoutParams.MODE_MAP;
        infoWindow.setLayoutParams(params);
        if(animate) {
            animateMapTo(point);
            handler.sendMessageDelayed(handler.obtainMessage(2, point), 0);
        }
        else {
            setMapCenter(point);
            handler.sendMessageDelayed(handler.obtainMessage(1, point), 0);
        }
        
    }
    
    /**
     * Sizes the panel to half the display and shows the matching landscape or portrait panel view.
     * Landscape halves the width and keeps the full height; portrait halves the height, for
     * example 800 pixels tall gives a 400 pixel panel. It also records the orientation in the
     * orientation field.
     */
    private void updateLayout(Configuration newConfig) {
        int height = LayoutParams.FILL_PARENT;
        int width = LayoutParams.FILL_PARENT;
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            width = getDisplayWidth() / 2;
            landscapeView.setVisibility(View.VISIBLE);
            portraitView.setVisibility(View.GONE);
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        else {
            height = getDisplayHeight() / 2;
            landscapeView.setVisibility(View.GONE);
            portraitView.setVisibility(View.VISIBLE);
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        panelLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }
    
    /**
     * Lays the panel out and makes it visible. When animated, it slides in from off-screen (from
     * the left in landscape, from below in portrait), and onAnimationEnd resizes the map after the
     * slide. Without animation the map is resized immediately.
     */
    private void updateLayoutAnimated(Configuration newConfig, boolean animation) {
        updateLayout(newConfig);
        
        if (animation) {
            int fromX = 0;
            int fromY = 0;
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                fromX = panelLayout.getWidth() * -1;
            }
            else {
                fromY = panelLayout.getHeight();
            }
            TranslateAnimation animation2 = new TranslateAnimation(fromX, 0, fromY, 0);
            animation2.setDuration(500);
            // Keeps the panel at its end position after the slide, and registers this activity as
            // listener so onAnimationEnd runs adjustMapLayout.
            animation2.setFillAfter(true);
            animation2.setAnimationListener(this);
            panelLayout.startAnimation(animation2);
        }
        else {
            adjustMapLayout();
        }
        panelLayout.setVisibility(View.VISIBLE);
    }
    private void animateMapTo(GeoPoint point){
        mapView.getController().animateTo(point);
    }
    
    private int getDisplayWidth()
    {
        return getWindowManager().getDefaultDisplay().getWidth();
    }
        
    final void setMapCenter(GeoPoint point) {
        mapView.getController().setCenter(point);
    }
    
    private int getDisplayHeight()
    {
        return getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Gives the map the half of the display that the panel leaves free: half the width in
     * landscape, half the height in portrait. It uses the stored orientation, so it must follow
     * updateLayout.
     */
    private void adjustMapLayout() {
        int width = LayoutParams.FILL_PARENT;
        int height = LayoutParams.FILL_PARENT;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            width = getDisplayWidth() / 2;
        }
        else {
            height = getDisplayHeight() / 2;
        }
        mapView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }
    
    //  アニメーションで呼ばれる
    @Override
    public void onAnimationEnd(Animation animation) {
        // Resizes the map only after the slide-in has finished.
        adjustMapLayout();
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * 画面回転時．
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // A hidden panel leaves the map at full size, so only a visible panel and the map are laid
        // out again for the new orientation.
        if (panelLayout.isShown()) {
            updateLayout(newConfig);
            adjustMapLayout();
        }
    }

    /** アクティビティ生成時に呼ばれる */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        //  基本処理
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.map_view);
        
        gestureDetector = new GestureDetector(this, gestureListener);
        
        //  MapView関係の初期化
        mapView = (MapView)findViewById(R.id.map_view);
        //  地図に表示するズームコントロールの有効化
        mapView.setBuiltInZoomControls(true);
        // Built-in zoom controls are enabled but not shown straight away.
        mapView.displayZoomControls(false);
        myLocationOverlay = new MyLocationOverlay(getApplicationContext(), mapView);

        // The location overlay goes in first, so the pin overlay sits above it.
        mapView.getOverlays().add(myLocationOverlay);
               
        Drawable drawable = getResources().getDrawable(R.drawable.map_pin_a);
        mapOverlay = new MGMapOverlay(drawable);
        String mapdata = getIntent().getStringExtra("mapdata");
        // The pin overlay is added only if the whole JSON array parsed; on failure the map shows
        // just the location overlay and the list stays empty.
        if(mapOverlay.loadItems(mapdata)) {
            mapView.getOverlays().add(mapOverlay);
        }
        // The balloon is inflated once, added to the map as a child view, and then reused for
        // every item.
        infoWindow = getLayoutInflater().inflate(R.layout.map_balloon, null);
        //	バブルをタップしてもイベントが地図に伝わらないようにする
        infoWindow.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Consuming every touch keeps taps on the balloon from reaching the map and its
				// overlays.
				return true;
			}
        });
        mapView.addView(infoWindow);
        
        //  バブルを選択したときのボタンのイベントを拾う
        linkButton = (Button) findViewById(R.id.mapballoon_btn_web);
        // Uses selectedIndex, so it depends on the balloon showing the selected item. The button
        // is visible only when that item's url is not null.
        linkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MGOverlayItem item = (MGOverlayItem) mapOverlay.createItem(selectedIndex);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
                startActivity(intent);
            }});
        pageButton = (Button) findViewById(R.id.mapballoon_btn_movepage);
        pageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MGOverlayItem item = (MGOverlayItem) mapOverlay.createItem(selectedIndex);
                Intent intent = new Intent();
                intent.putExtra("move_page", item.page);
                // Sends a one-based position: for example, the first item in the list is sent as
                // 1.
                intent.putExtra("current_id", selectedIndex + 1);
                // RESULT_FIRST_USER tells the caller to move to item.page.
                setResult(RESULT_FIRST_USER, intent);
                finish();
            }});

        Button closeButton = (Button) findViewById(R.id.mapballoon_btn_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                infoWindow.setVisibility(View.GONE);
            }});
        titleView = (TextView)findViewById(R.id.mapballoon_title);
        snippetView = (TextView)findViewById(R.id.mapballoon_snippet);
        
        // The adapter reads directly from the pin overlay, so the list and the pins share the same
        // items and indexes. Recycled row views are reused, and a new row is inflated only when
        // none is passed in.
        BaseAdapter adapter = new BaseAdapter() {
            
            @Override
            public View getView(int index, View convertView, ViewGroup parent) {
                View view = convertView;
                if(null == view) {
                    view = getLayoutInflater().inflate(R.layout.map_item, null);
                }
                MGOverlayItem item = (MGOverlayItem) mapOverlay.createItem(index);
                TextView titleView = (TextView) view.findViewById(R.id.mapitem_title);
                TextView snippetView = (TextView) view.findViewById(R.id.mapitem_snippet);
                titleView.setText(item.getTitle());
                snippetView.setText(item.getSnippet());
                return view;
            }
            
            @Override
            public long getItemId(int index) {
                return index;
            }
            
            @Override
            public Object getItem(int index) {
                return mapOverlay.createItem(index);
            }
            
            @Override
            public int getCount() {
                return mapOverlay.size();
            }
        };
        ListView listView = (ListView) findViewById(R.id.map_itemlist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                    long id) {
                // Selecting a row does the same as tapping its pin on the map.
                selectedIndex = index;
                showItemInfo(index, true);
            }
        });

        landscapeView = findViewById(R.id.panelLandscapeView);
        portraitView = findViewById(R.id.panelPortraitView);
        
        panelLayout = (RelativeLayout)findViewById(R.id.map_listlayout);
        // The panel starts open, without animation, and the map is sized to the remaining half.
        updateLayoutAnimated(getResources().getConfiguration(), false);
        ((Button) findViewById(R.id.map_listclosebtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel();
            }
        });
    }
    
    /** オプションメニュー生成時に呼ばれる */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /** オプションメニュー選択時に呼ばれる */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = true;
        switch(item.getItemId()) {
            case R.id.menu_finish:
            	finish();
                break;
            case R.id.menu_location:
                // Starts the one-minute window before the first location poll is posted.
                lastLocateTime = System.currentTimeMillis();
                handler.sendMessageDelayed(handler.obtainMessage(3), 0);
                break;
            case R.id.menu_list:
                // The same menu item toggles the panel and animates it in both directions.
                if (panelLayout.isShown()) {
                    hidePanel();
                }
                else {
                    updateLayoutAnimated(
                        getResources().getConfiguration(),
                        true);
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
    
    /** アクティビティ休止時に呼ばれる */
    @Override
    public void onPause() {
        super.onPause();
        //	ひとまずGPS検索を中止、位置表示を隠す
        myLocationOverlay.onProviderDisabled(LocationManager.GPS_PROVIDER);
        myLocationOverlay.disableMyLocation();
    }
    
    /** オプションメニュー描画前 */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        //	オプションメニューの表示文字列の調整
        //	一覧の表示/隠す
        MenuItem listMenu = menu.findItem(R.id.menu_list);
        // The list item's title follows the panel's current visibility, so it always names the
        // action that a tap will perform.
        if (panelLayout.isShown()) {
            listMenu.setTitle(R.string.MenuItem_HideList);
        }
        else {
            listMenu.setTitle(R.string.MenuItem_ShowList);
        }
        //	GPS自現在地点移動ボタン、GPS ON/OFFで有効、無効書き換え
        MenuItem locationMenu = menu.findItem(R.id.menu_location);
        LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // The location item can only be used while the GPS provider is enabled.
        if( manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
            //	GPSがON
            locationMenu.setEnabled(true);
            locationMenu.setTitle(R.string.MenuItem_MoveCurrentLocation);
        }
        else {
            //	GPSがOFF
            locationMenu.setEnabled(false);
            locationMenu.setTitle(R.string.MenuItem_PostCurrentPointToTwitter);
        }

        return super.onPrepareOptionsMenu(menu);
    }
    
    /** アクティビティ復活時に呼ばれる */
    @Override
    public void onResume() {
        super.onResume();
        //	位置ポイントの表示、GPS検索再開
        myLocationOverlay.onProviderEnabled(LocationManager.GPS_PROVIDER);
        myLocationOverlay.enableMyLocation();
    }
    
    /** アクティビティ破棄時に呼ばれる */
    @Override
    protected void onDestroy() {
        // Removes pending location retries so a poll does not fire after the activity is gone.
        handler.removeMessages(3);
        super.onDestroy();
    }
    
    /** アクティビティ開始時に呼ばれる */
    @Override
    public void onStart() {
        //  基本処理
        super.onStart();

        //	GPSがOFFのときの処理を行う
        LocationManager locationmanager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Offers to open the system location settings when GPS is off; this check runs on every
        // start, not only on the first one.
        if( !locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            //	GPSがOFFのときはONを促すダイアログを提示し、
            //	ボタンを押すとシステムのGPS設定画面を開く
            MGDialogManager.showTwinButtonAlertDialog(this, getString(R.string.Dialog_Title_GPSIsDisabled), getString(R.string.Dialog_Message_GPSIsDisabled), getString(R.string.Dialog_Button_GPSIsDisabled), new MGDialogManager$TwinBtnAlertDlgListener() {
                @Override
                public final void onResult(boolean result) {
                    if (result) {
                        //	ここで、端末のGPS設定画面を直接開く。
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }
            });
        }
		
        // Shows the item whose "no" equals the intent's "id" extra, which defaults to 0, using
        // that item's zoom and without animation. When no item matches, no balloon is opened and
        // selectedIndex stays 0.
        selectedIndex = 0;
        //  インテントで指定されたIDのアイテムを表示する
        int id = getIntent().getIntExtra("id", 0);
        for(int index = 0; index < mapOverlay.size(); index++) {
            MGOverlayItem item = (MGOverlayItem) mapOverlay.createItem(index);
            if(item.number != id) {
                continue;
            }
            else {
                selectedIndex = index;
                int zoom = item.zoom;
                mapView.getController().setZoom(zoom);
                showItemInfo(selectedIndex, false);
                break;
            }
        }
        return;
    }
    /**
     * A map pin with extra data. number is matched against the intent id, zoom is applied when the
     * pin is opened on start, page -1 means no page button, and a null url means no link button.
     */
    public class MGOverlayItem extends OverlayItem {
        int number;
        int zoom;
        int page;
        String url;

        public MGOverlayItem(int number,
                        GeoPoint point, 
                        String title, String snippet, int zoom, int page, String url)
        {
            super(point, title, snippet);
            this.number = number;
            this.zoom = zoom;
            this.page = page;
            this.url = url;
        }
    }
    /**
     * Holds the pins parsed from JSON and serves them by index to the map, the list adapter, the
     * balloon and the buttons.
     */
    public class MGMapOverlay extends ItemizedOverlay<OverlayItem> {
        //	オーバーレイアイテムリスト
        private final ArrayList<OverlayItem> items;
    
        public MGMapOverlay( Drawable defaultMarker ) {
            
            // boundCenterBottom makes the tip at the bottom middle of the marker image point at
            // the item's location.
            super( boundCenterBottom( defaultMarker ) );
            items = new ArrayList<OverlayItem>();
        }

        /**
         * Each element needs "no", "lat", "lon", "title" and "zoom"; "snippet", "url" and "page"
         * are optional. Degrees are scaled to micro-degrees and truncated by the int cast, so 35.5
         * becomes 35500000. Any JSONException clears every item parsed so far and returns false.
         */
        final boolean loadItems(String mapData) {
            try {
                JSONArray jsonArray = new JSONArray(mapData);
                for(int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    int number = jsonObject.getInt("no");
                    double latitude = jsonObject.getDouble("lat");
                    double longitude = jsonObject.getDouble("lon");
                    String title = jsonObject.getString("title");
                    String snippet = jsonObject.has("snippet") ? jsonObject.getString("snippet") : null;
                    int zoom = jsonObject.getInt("zoom");
                    GeoPoint point =
                        new GeoPoint(
                            (int) (latitude * 1E6),
                            (int) (longitude * 1E6));
                    String url = jsonObject.has("url") ? jsonObject.getString("url") : null;
                    int page = jsonObject.has("page") ? jsonObject.getInt("page") : -1;
                    MGOverlayItem overlay = new MGOverlayItem(number, point, title, snippet, zoom, page, url);
                    items.add(overlay);
                    // populate is called after each add so the overlay always matches items.
                    this.populate();
                }
                return true;
            }
            catch(JSONException e) {
                items.clear();
            }
            return false;
        }
        
        /**
         * Returns the stored item itself, so callers can cast it to MGOverlayItem and read its
         * extra fields.
         */
        protected OverlayItem createItem(int i) {
            return items.get(i);
        }
        
        public void draw(Canvas canvas, MapView mapView, boolean shadow){
            super.draw(canvas, mapView, shadow);
        }
        
        /**
         * A pin tap selects it and opens its balloon with animation, and returning true marks the
         * tap as handled.
         */
        protected final boolean onTap(final int index) {      
            
            selectedIndex = index;
            showItemInfo(index, true);
            return true;
        } 

        @Override
        public boolean onTouchEvent(MotionEvent e, MapView mapView)
        {
            // Double taps are consumed here for zooming; every other touch goes on to the normal
            // overlay handling, including pin taps.
            if(gestureDetector.onTouchEvent(e)) {
                return true;
            }
            else {
                return super.onTouchEvent(e, mapView);
            }
        }
        
        public int size() {
            return items.size();
        }        
        
    }
}
