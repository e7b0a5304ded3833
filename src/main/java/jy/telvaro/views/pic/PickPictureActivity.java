/*
 * Lets the user pick images from the device gallery, first from a list of albums and then from a
 * grid of one album's photos. onCreate reads the already-selected count and a class name from the
 * intent, then initAdapters starts an asynchronous MediaStore query. onQueryComplete hands the
 * cursor to ScanThread, which groups rows by bucket id and posts the resulting map to uiHandler,
 * where collectAlbums fills the album list. Selection lives in PhotoGridAdapter and comes back
 * through onSelectionChanged to the send button. Sending returns the selected paths with
 * RESULT_OK; back from the grid returns to the album list, otherwise the activity cancels.
 */
package jy.telvaro.views.pic;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jy.telvaro.R;
import jy.telvaro.views.NoScrollGridView;

/**
 * 选择图片的activity
 * 
 */
public class PickPictureActivity extends Activity implements PhotoGridAdapter.OnSelectionChangedListener {
	/**
	 * Points at the open album's photo list, which is also the list photoAdapter shows.
	 */
	private ArrayList<Photo> currentPhotos;
	private ArrayList<Photo> allPhotos;
	private ArrayList<Album> albums;
	private ArrayList<String> selectedPaths;

	private ListView albumList;
	private ProgressBar loadingBar;
	private TextView emptyView;
	private NoScrollGridView photoGrid;
	private RelativeLayout selectedBar;
	private TextView selectedCountView;
	private Button sendButton;
	private ImageView backButton;
	private TextView titleView;
	private TextView scanView;

	private final int gridColumns = 4; // 每屏幕显示的图片列数
	private final int msgLoadDone = 1; // 完成读取数据
	private final int msgEmpty = 2; // 没有读取到数据
	private final int msgError = 3; // 读取数据中止
	private final int stateAlbums = 1; // 状态：显示相册列表
	private final int statePhotos = 2; // 状态：显示某个相册的相片
	/**
	 * Only recorded by setState; onKeyDown reads it to decide what the back key does.
	 */
	private int currentState = stateAlbums;
	/**
	 * Count passed in as the selected_pic extra, 0 when absent; onSelectionChanged adds the grid's
	 * count to it.
	 */
	private int initialSelected;
	private int selectedCount;
	private String className = "";

	private AlbumListAdapter albumAdapter;

	private PhotoGridAdapter photoAdapter;

	private long startTime;
	private QueryHandler queryHandler;
	private ScanThread scanThread;

	private Context context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initialSelected = getIntent().getIntExtra("selected_pic", 0);
		className = getIntent().getStringExtra("class_name");

		setContentView(R.layout.activity_pickpicture);

		queryHandler = new QueryHandler(getContentResolver());

		bindViews();// 绑定控件
		reserved(); // 可选特性
		initAdapters();// 初始化适配器
	}

	protected void bindViews() {
		backButton = (ImageView) findViewById(R.id.header_img_left);
		backButton.setOnClickListener(clickListener);

		titleView = (TextView) findViewById(R.id.header_tv_title);
		titleView.setText("相册选择");

		albumList = (ListView) findViewById(R.id.lv_photo_album);
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		emptyView = (TextView) findViewById(R.id.tv_album_list_empty);
		photoGrid = (NoScrollGridView) findViewById(R.id.gv_photo);
		selectedBar = (RelativeLayout) findViewById(R.id.rl_selected_num);
		selectedCountView = (TextView) findViewById(R.id.tv_selected_num);
		sendButton = (Button) findViewById(R.id.bt_selected_send);
		sendButton.setOnClickListener(clickListener);
		scanView = (TextView) findViewById(R.id.tv_scan_picture);
		scanView.setOnClickListener(clickListener);

		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opening an album swaps the list for the grid and points the grid at that album's
				// own photo list; selections made in other albums stay in the adapter's map.
				setState(statePhotos);
				photoGrid.setVisibility(View.VISIBLE);
				selectedBar.setVisibility(View.VISIBLE);
				albumList.setVisibility(View.GONE);
				currentPhotos = albums.get(position).getPhotos();
				photoAdapter.setPhotos(currentPhotos);
				photoAdapter.notifyDataSetChanged();

			}

		});// end of albumList.setOnItemClickListener
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				photoAdapter.toggleItem(position, view, parent);
			}
		});// end of photoGrid.setOnItemClickListener

	}// end of bindViews

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// 返回键
				case R.id.header_img_left:
					// Clearing the flag ends the scan loop before its next row.
					if (scanThread != null) {
						scanThread.setRunning(false);
					}
					setResult(RESULT_CANCELED, null);
					finish();
					break;
				// 点击完成
				case R.id.bt_selected_send:
					Intent intent = null;
					// Example: 5 passed in plus 6 picked gives 10 in onSelectionChanged, so the
					// toast shows and the activity stays open.
					if(selectedCount > 9){
						Toast.makeText(context, "最多一次可上传9张图片", Toast.LENGTH_LONG).show();
						return;
					}

					Class<?> cls = ClassResolver.resolve(className);
					intent = new Intent(context, cls);
					// The list from getSelectedPaths goes into the result under selected_path, on
					// an intent built for the class resolved from the class_name extra.
					selectedPaths = photoAdapter.getSelectedPaths();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("selected_path", selectedPaths);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
					break;
				// 查看大图
				case R.id.tv_scan_picture:
					// Opens the last path from getSelectedPaths in BigPictureActivity; an empty
					// string means nothing is selected, so nothing opens.
					String selectedPath = photoAdapter.popLastSelected();
					if (!selectedPath.isEmpty()) {
						Intent intentBigPic = new Intent(context, BigPictureActivity.class);
						Bundle bundleBigPic = new Bundle();
						bundleBigPic.putString("imagePath", selectedPath);
						intentBigPic.putExtras(bundleBigPic);
						startActivity(intentBigPic);
					}
					break;
			}

		}
	};

	/**
	 * 初始化适配器
	 */
	private void initAdapters() {
		// The adapters hold these list objects by reference, so ScanThread and collectAlbums later
		// clear and refill the same lists rather than replacing them.
		albums = new ArrayList<Album>();
		currentPhotos = new ArrayList<Photo>();
		allPhotos = new ArrayList<Photo>();

		// 初始化相簿列表适配器
		albumAdapter = new AlbumListAdapter(context);
		albumAdapter.setAlbums(albums);
		loadingBar.setVisibility(View.VISIBLE);
		albumList.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		albumList.setAdapter(albumAdapter);
		// The list is shown while loading continues; the progress bar is hidden once uiHandler
		// gets a result.
		albumList.setVisibility(View.VISIBLE);
		setState(stateAlbums); // 显示相簿列表

		photoAdapter = new PhotoGridAdapter(context);
		photoAdapter.setPhotos(currentPhotos);
		photoAdapter.setSelectionListener(this);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setNumColumns(gridColumns);// 列数
		photoGrid.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.margin_3));
		photoGrid.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.margin_65));
		photoGrid.setVisibility(View.GONE);
		selectedBar.setVisibility(View.GONE);
		startTime = System.currentTimeMillis();
		queryAlbums(); // 开始查询图片数据

	}// end of initAdapters

	/**
	 * 子线程，扫描图片
	 */
	public class ScanThread extends Thread {
		private Cursor cursor;
		private HashMap<String, Album> albumMap;
		/**
		 * volatile, so setRunning called from the UI thread is seen by the scanning thread.
		 */
		private volatile boolean running = false;
		private Photo photo;
		private Album album;
		private String path;
		private String bucketId;
		private String bucketName;
		private String displayName;
		private long id;

		/**
		 * Runs on the thread that delivered onQueryComplete. It empties the shared lists before
		 * run() scans on the background thread; the albums are filled in on the UI thread.
		 */
		public ScanThread(Cursor c) {
			cursor = c;
			currentPhotos.clear();
			albums.clear();
			allPhotos.clear();
			running = true;// 启动循环扫描的标志位
			albumMap = new HashMap<String, Album>();
		}

		// 线程循环标志
		public void setRunning(boolean r) {
			running = r;
		}

		@Override
		public void run() {
			// The flag is checked before each row; once it is cleared the loop stops, and whatever
			// was grouped so far is still posted as msgLoadDone below.
			while (cursor.moveToNext() && running) {
				if (!running) {
					// 读取数据线程退出
					if (cursor != null) {
						cursor.close();
					}
					Message message = new Message();
					message.what = msgError;
					uiHandler.sendMessage(message);
					return;
				}

				// 1. 获取图片信息
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
				id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
				displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
				bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
				bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));

				// 2. 创建图片实体
				photo = new Photo();
				photo.setId(id);
				photo.setPath(path);
				photo.setBucketName(bucketName);
				photo.setDisplayName(displayName);
				allPhotos.add(photo);

				// 3.检查是否已经存在相同bucketId的相片集，没有则创建新的相册并添加该照片
				album = albumMap.get(bucketId);
				if (album == null) {
					album = new Album();
					albumMap.put(bucketId, album);
					album.setName(bucketName);
					// The id is parsed from the bucket id string; the album's id stays 0 when the
					// bucket id is null.
					if (bucketId != null) album.setId(Long.valueOf(bucketId));
				}
				album.addPhoto(photo);
				// 4. 加载下一张图片直到没有下一张
			}// end of 搜索图片的循环

			if (cursor != null) {
				cursor.close();
			}
			Message message = new Message();
			message.what = msgLoadDone;
			// 5. 搜完完所有图片, 在UI线程整理数据
			message.obj = albumMap;
			uiHandler.sendMessage(message);
			return;
		}// end of run
	}// end of inner class scanThread

	// 读取数据多线程访问类
	private class QueryHandler extends AsyncQueryHandler {

		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor results) {
			// A null or empty cursor skips the scan and goes straight to the empty state; a
			// non-empty cursor is passed to ScanThread, which closes it.
			if (null == results || results.getCount() == 0) {
				if (null != results) results.close();
				Message message = new Message();
				message.what = msgEmpty;
				uiHandler.sendMessage(message);
				return;
			}
			scanThread = new ScanThread(results); // 子线程扫描手机图片
			scanThread.setRunning(true);
			scanThread.start();
		}// end of onQueryComplete
	}// end of inner class QueryHandler

	// 进行图片查询
	private void queryAlbums() {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Queries every column of all external-storage images with no filter, sorted by bucket
		// display name; onQueryComplete ignores the token and cookie.
		queryHandler.startQuery(0, null, uri, null, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
	}

	// 整理数据
	private void collectAlbums(HashMap<String, Album> albumMap) {
		if (albumMap == null) {
			return;
		}
		// Albums are added in HashMap iteration order, so the list order isn't tied to the query's
		// sort by bucket name.
		Set<Map.Entry<String, Album>> entries = albumMap.entrySet();
		Album album;
		for (Map.Entry<String, Album> entry : entries) {
			album = entry.getValue();
			albums.add(album);
		}
	}

	// UI线程刷新
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case msgLoadDone:
					// The map posted by ScanThread, which may be partial if the scan was stopped.
					collectAlbums((HashMap<String, Album>) message.obj);
					if (loadingBar != null) {
						loadingBar.setVisibility(View.GONE);
					}
					long endTime = System.currentTimeMillis();
					albumAdapter.notifyDataSetChanged();
					break;

				case msgEmpty: // 没有读取到数据
					if (loadingBar != null) {
						loadingBar.setVisibility(View.GONE);
					}
					albumList.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.VISIBLE);
					albumList.setEmptyView(emptyView);
					albumAdapter.notifyDataSetChanged();
					break;
				case msgError: // 读取数据中止
					if (loadingBar != null) {
						loadingBar.setVisibility(View.GONE);
					}
					break;
			}

		}// end of handleMessage
	};

	@Override
	public void onSelectionChanged(int count) {
		// The grid's count is added to the incoming count minus one; for example, 2 passed in and
		// 3 picked shows 确定(4).
		selectedCount = initialSelected + count - 1;
		sendButton.setText("确定(" + selectedCount + ")");
	}

	/**
	 * Only stores the state; callers change visibility themselves.
	 */
	public void setState(int state) {
		currentState = state;
	}

	/**
	 * 预留点接口
	 */
	private void reserved() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			// 手机按下返回按键
			case KeyEvent.KEYCODE_BACK:
				// 如果当前状态为显示某相册中图片：
				if (currentState == statePhotos) {
					setState(stateAlbums);
					albumList.setVisibility(View.VISIBLE);
					photoGrid.setVisibility(View.GONE);
					selectedBar.setVisibility(View.GONE);
					albumAdapter.setAlbums(albums);
					albumAdapter.notifyDataSetChanged();
					break;
				} else {
					// 如果当前状态为显示相册列表：
					if (scanThread != null) {
						scanThread.setRunning(false);
					}
					// There is no break here: this case falls through to default, so the system
					// still handles the back key after the scan is stopped and the result is set
					// to cancelled.
					setResult(RESULT_CANCELED, null);

				}
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}// end of switch
		return result;
	}// end of onKeyDown
}
