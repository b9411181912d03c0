/*
 * Shop home screen that sizes a banner pager and a category pager to the screen width, then
 * requests the mall index data. The handler drives loading: message 1 opens a progress dialog,
 * message 0 hands the response string to getData, and message 2 closes the dialog. On a "200" code
 * getData rebuilds, in order, the banner pager, the paged four-per-page category grids with their
 * dot indicators, and the goods grid. Those steps fill pageList, typeList and list, and the click
 * listeners read them to turn a tapped position back into a bean and start the matching detail
 * screen. Tapping the load-more text repeats the whole request.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.adapter.ImgAndNameAdapter;
import app.privorix.cybergo.adapter.To24Adapter;
import app.privorix.cybergo.bean.IndexBeanN;
import app.privorix.cybergo.bean.PublicBean;
import app.privorix.cybergo.layout.MyGridView;
import app.privorix.cybergo.layout.MyViewPager;
import app.privorix.cybergo.layout.ViewPagerLayoutNew;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.GPSUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.ScreenUtil;
import app.privorix.cybergo.util.ViewPagerChangePage;

import com.talrolor.go.jp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class To24Activity extends MyActivity implements View.OnClickListener{
	private TextView title_center;
	private ScreenUtil screenUtil;
	
	/**
	 * Kept as a float so the division in getType is not truncated: 10 categories give 10/4.0 =
	 * 2.5, rounded up to 3 pages of 4, 4 and 2. GridItemOnClick also uses it to turn a page index
	 * into an offset.
	 */
	private float typeSize=4.0f;//一页四个元素
	/**
	 * Goods from the last response, in grid order; GoodsItemClick reads it by position.
	 */
	private List<PublicBean> list;
	
	/**
	 * Hidden when a response arrives (message 0) and shown on message 6; a tap runs httpRequest
	 * again.
	 */
	private TextView getMoreInfo;//加载更多，自动刷新商品列表
	private MyViewPager viewPager;//图片轮换
	private List<View> gridList;//将类别显示数据的gridView放入集合中进行展示
	private ViewPager viewType;//类别滑动
	/**
	 * Every category across all pages, in flat order, so item k on page p sits at p*4+k.
	 */
	private List<PublicBean> typeList;//类别集合
	private LinearLayout pointLayout;//点型标识
	private MyGridView goodsGrid;//商品列表
	private ImgAndNameAdapter typeAdapter;
	private To24Adapter goodAdapter;
	
	private List<String> viewList;//一堆String存放图片地址
	
	/**
	 * Time of the last back press that showed the exit toast; 0 until then.
	 */
	private long firstBack;
	private CyberGoUtil cyberGoUtil;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toshop);
		initView();
	}
	
	private void initView() {
		
		viewList=new ArrayList<String>();
		screenUtil=new ScreenUtil(this);
		cyberGoUtil=new CyberGoUtil(this);
		
		list=new ArrayList<PublicBean>();
		typeList=new ArrayList<PublicBean>();
		getMoreInfo=(TextView) findViewById(R.id.getMoreInfo);
		pointLayout=(LinearLayout) findViewById(R.id.pointLayout);
		goodsGrid=(MyGridView) findViewById(R.id.toShopGoodsGrid);
		viewPager=(MyViewPager) findViewById(R.id.viewPagerLayout);
		viewType=(ViewPager) findViewById(R.id.viewType);
		title_center= (TextView) findViewById(R.id.title_center);
		title_center.setText(R.string.happytopay);
		
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) viewPager.getLayoutParams();
		layoutParams.width=CyberGoCanst.screenWidth;
		// Integer division happens first: a 1080-pixel screen gives 1080/20 = 54, times 9 = 486
		// pixels of banner height.
		layoutParams.height=(layoutParams.width/20)*9;
		viewPager.setLayoutParams(layoutParams);
		
		LinearLayout.LayoutParams viewTypeLP=(LinearLayout.LayoutParams) viewType.getLayoutParams();
		viewTypeLP.width=CyberGoCanst.screenWidth;
		//一个小点需要20dp的边值
		viewTypeLP.height=layoutParams.width/4+screenUtil.dip2px(20);
		// The category pager is a quarter of the screen width tall plus 20dp for the dot row: on a
		// 1080-pixel screen that is 270 pixels plus 20dp converted to pixels.
		viewType.setLayoutParams(viewTypeLP);
		
		getMoreInfo.setOnClickListener(this);

		goodsGrid.setFocusable(false);
		
		httpRequest();
		
		// Page changes of the category pager recolour the typePoint dots through BannerPageSelect.
		ViewPagerChangePage.pageChange(viewType, BannerPageSelect);//类别滑动
		goodsGrid.setOnItemClickListener(new GoodsItemClick());//点击商品
	}
	
	/**==========================
	 * 请求完成取得图片
	 * ==============================
	 */
	private void getPage(String bannerList){
		// Gson decodes the banners straight into IndexBeanN beans. Each image address is the
		// request_url string resource followed by the bean's img path.
		Gson gson=new Gson();
		// Each call replaces pageList and viewList. Click looks up a banner tap by position in
		// pageList, so URLs are added to viewList in the same order.
		pageList=gson.fromJson(bannerList, new TypeToken<List<IndexBeanN>>() {}.getType());
		viewList.clear();
		IndexBeanN bean;
		for(int i=0;i<pageList.size();i++){
			bean=pageList.get(i);
			viewList.add(getResources().getString(R.string.request_url)+bean.getImg());
		}
		// The pager gets the URL list and a Click listener for banner taps.
		viewPager.setUrl(viewList,new Click());
	}
	
	/**
	 * One dot per category page, created only when there are more than four categories; otherwise
	 * it stays empty.
	 */
	private List<ImageView> typePoint=new ArrayList<ImageView>();
	/**
	 * Banners from the last response; Click indexes it by the tapped banner position.
	 */
	private List<IndexBeanN> pageList=new ArrayList<IndexBeanN>();
	/**==========================
	 * 请求完成取得分类
	 * ==============================
	 */
	private void getType(String classifyList){
		// Splits the category array into pages of four, each a four-column grid with its own
		// adapter, and adds every bean to typeList in the same order.
		JSONArray jsonArray=JsonUtil.str2JsonArray(classifyList);
		JSONObject object;
		List<PublicBean> listT;
		// A fresh page list on each call, so a reload never keeps old grids.
		gridList=new ArrayList<View>();
		// 重新加载时先清掉上一次的分类和小点
		typeList.clear();
		typePoint.clear();
		pointLayout.removeAllViews();
		for(int i=0;i<Math.ceil(jsonArray.length()/typeSize);i++){
			listT=new ArrayList<PublicBean>();
			MyGridView gridView=new MyGridView(this);
			gridView.setNumColumns(4);
			// Takes four items, or fewer on the last page: with 10 categories, page 2 runs j over
			// 10-8 = 2 items.
			for(int j=0;j<(jsonArray.length()-typeSize*i>typeSize?typeSize:(jsonArray.length()-typeSize*i));j++){
				// Flat index of the item, cast back to int from the float product: page 1 with j 3
				// gives 7.
				object=JsonUtil.jsonArray2Obj(jsonArray, (int) (i*typeSize+j));
				PublicBean bean=new PublicBean();
				bean.setId(JsonUtil.json2Str(object, "id"));
				bean.setName(JsonUtil.json2Str(object, "classify_name"));
				bean.setImgUrl(getResources().getString(R.string.request_url)+JsonUtil.json2Str(object, "classify_icon"));
				typeList.add(bean);
				listT.add(bean);
			}
			// typeAdapter is reassigned for each page, so after the loop it refers only to the
			// last page's adapter.
			typeAdapter=new ImgAndNameAdapter(this, listT, R.layout.item_img_name,4);
			gridView.setAdapter(typeAdapter);
			gridView.setOnItemClickListener(new GridItemOnClick());
			gridList.add(gridView);
			// More than four categories means more than one page, so one dot is added for each
			// page; with four or fewer no dots are shown.
			if(jsonArray.length()>4){
				ImageView imageView=new ImageView(this);
				ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ScreenUtil.dp2px(12, this), ScreenUtil.dp2px(12, this));
				imageView.setLayoutParams(lp);
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.white_point));
				// setPadding takes pixels, so this is 5 pixels left and right, not dp.
				imageView.setPadding(5, 0, 5, 0);//分别设置四周边距
				typePoint.add(imageView);
				pointLayout.addView(imageView);
			}
		}
		// The first page starts selected; the guard skips this when no dots were made.
		if(typePoint.size()>0){
			typePoint.get(0).setImageDrawable(getResources().getDrawable(R.drawable.red_point));
		}
		
		ViewPagerLayoutNew.createViewPager(viewType,gridList);
		
	}
	
	/**==========================
	 * 请求完成取得商品
	 * ==============================
	 */
	private void getGoods(String goodsList){
		// Each goods object becomes a PublicBean whose id, full image address, short name and
		// price are read as strings.
		JSONArray jsonArray=JsonUtil.str2JsonArray(goodsList);
		JSONObject object;
		list.clear();//重新加载时不重复
		for(int i=0;i<jsonArray.length();i++){
			object=JsonUtil.jsonArray2Obj(jsonArray, i);
			PublicBean bean=new PublicBean();
			bean.setId(JsonUtil.json2Str(object, "id"));
			bean.setImgUrl(getResources().getString(R.string.request_url)+JsonUtil.json2Str(object, "goods_img"));
			bean.setName(JsonUtil.json2Str(object, "goods_short_name"));
			bean.setPrice(JsonUtil.json2Str(object, "goods_price"));
			// Goods replace list and a new adapter is built over it. GoodsItemClick reads
			// list by grid position, so the two must stay in the same order.
			list.add(bean);
		}
		// A new adapter is set on each load instead of updating the old one.
		goodAdapter=new To24Adapter(this, R.layout.toshop_item, list);
		goodsGrid.setAdapter(goodAdapter);
	}
	
	
	/**==========================
	 * 请求商城首页数据
	 * ==============================
	 */
	private void httpRequest(){
		// Shows the progress dialog before sending; if sending throws, message 2 closes it again.
		handler.sendEmptyMessage(1);
		try {
			// The handler is passed along with the mall index address; no request parameters are
			// sent.
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url)+"/service!mallIndex.do", handler,null);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}
	/**
	 * Parses a response. The "message" field is itself a JSON string, so it is parsed a second
	 * time to reach the three lists.
	 */
	public void getData(String jsonStr){
		JSONObject jsonObject=JsonUtil.str2Json(jsonStr);
		// Any code other than "200" skips parsing and only closes the dialog below.
		if(JsonUtil.json2Str(jsonObject, "code").equals("200")){
			String message=JsonUtil.json2Str(jsonObject, "message");//得到返回的消息
			JSONObject msgObj=JsonUtil.str2Json(message);//将消息转成json
			String bannerList=JsonUtil.json2Str(msgObj, "bannerList");//得到图片信息
			getPage(bannerList);
			String classifyList=JsonUtil.json2Str(msgObj, "classifyList");//得到类别信息
			getType(classifyList);
			String goodsList=JsonUtil.json2Str(msgObj, "goodsList");//得到商品信息
			getGoods(goodsList);
		}
		// Sent on every path, so the dialog opened by httpRequest closes whether or not the code
		// was "200".
		handler.sendEmptyMessage(2);
	}
	
	/**
	 * handler数据，线程间数据通信
	 */
	Handler handler=new Handler(){
		// The handler is created with the activity, so it is bound to the main thread's looper and
		// may touch views.
		public void handleMessage(Message msg){
			switch(msg.what){
				//1，加载实现等待圆圈
				case 1:
					cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.sy_loading));
					break;
				//2，停止进度对话框
				case 2:
					cyberGoUtil.stopProgressDialog();
					break;
				//6，加载更多
				case 6:
		        	// Shows the load-more text and posts 2 so that the dialog opened for the
		        	// request also closes.
		        	getMoreInfo.setVisibility(View.VISIBLE);
		        	handler.sendEmptyMessage(2);
					break;
				case 0:
					// msg.obj must be the response String; the cast fails on any other type.
					getMoreInfo.setVisibility(View.GONE);
					getData((String) msg.obj);
					break;
			}
		}
	};
	

	@Override
	public void onBackPressed(){
		//两秒内再次点击退出
		if(System.currentTimeMillis()-firstBack<2000){
			GPSUtil.stopGPS();//结束定位服务
			finish();
		}else{
			firstBack=System.currentTimeMillis();
			Toast.makeText(this, getResources().getString(R.string.exit_info), Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onClick(View v) {
		// Reloads banners, categories and goods; each list is cleared or replaced, so nothing is
		// appended twice.
		if(v==getMoreInfo){
			httpRequest();
		}
	}
	
	/**
	 * Opens GoodsInfoActivity for the tapped goods, passing its id and image address.
	 */
	public class GoodsItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent(To24Activity.this,GoodsInfoActivity.class);
			intent.putExtra("id", list.get(position).getId()+"");
			intent.putExtra("imageUrl", list.get(position).getImgUrl());
			startActivity(intent);
		}
		
	}
	public class GridItemOnClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position 是当前这一页里的位置, 加上前面几页的个数才是 typeList 里的位置
			position+=viewType.getCurrentItem()*(int)typeSize;
			// Example: the third item (position 2) on the second page (current item 1) maps to 2 +
			// 1*4 = 6 in typeList.
			Intent intent=new Intent(To24Activity.this,DayShopActivity.class);
			intent.putExtra("type", typeList.get(position).getId()+"");//选择类型界面
			intent.putExtra("name", typeList.get(position).getName()+"");//显示类型名字
			startActivity(intent);
		}
	}
	ViewPagerChangePage.PageSelect TypePageSelect=new ViewPagerChangePage.PageSelect() {
		@Override
		public void pageSelect(int positiion) {
			for(int i=0;i<imgList.size();i++){
				if(i==positiion){
					imgList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.red_point));
				}else{
					imgList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.white_point));
				}
			}
		}
	};
	
	private List<ImageView> imgList=new ArrayList<ImageView>();
	/**
	 * Attached to the category pager in initView; marks the dot at the selected page red and the
	 * rest white.
	 */
	ViewPagerChangePage.PageSelect BannerPageSelect=new ViewPagerChangePage.PageSelect() {
		@Override
		public void pageSelect(int positiion) {
			for(int i=0;i<typePoint.size();i++){
				if(i==positiion){
					typePoint.get(i).setImageDrawable(getResources().getDrawable(R.drawable.red_point));
				}else{
					typePoint.get(i).setImageDrawable(getResources().getDrawable(R.drawable.white_point));
				}
			}
		}
	};
	/**
	 * Maps a banner tap to a screen by target_type. Type 1 opens a coupon screen chosen by
	 * discount_type, 2 opens goods details, 3 and 4 open a web detail page, and 5 opens a place
	 * screen chosen by loc_type.
	 */
	public class Click implements MyViewPager.PageClick{
		@Override
		public void onClick(int positiion) {
			// The position indexes pageList, whose order matches the URLs in viewList.
			IndexBeanN bean=pageList.get(positiion);
			if(bean.getTarget_type().equals("1")){//优惠券
				Intent intent;
				// A discount_type of "1" opens the card promotion; any other value opens the Wi-Fi
				// promotion.
				if(bean.getDiscount_type().equals("1")){
					intent=new Intent(To24Activity.this,PromotionCardActivity.class);
				}else{
					intent=new Intent(To24Activity.this,PromotionWifiActivity.class);
				}
				intent.putExtra("id", bean.getTarget_id()+"");
				startActivity(intent);
			}else if(bean.getTarget_type().equals("2")){//商品详情
				Intent intent=new Intent(To24Activity.this,GoodsInfoActivity.class);
				intent.putExtra("id", bean.getTarget_id()+"");
				startActivity(intent);
			}else if(bean.getTarget_type().equals("3")){
				Intent intent=new Intent(To24Activity.this,MoreDetailActivityweb.class);
				intent.putExtra("id", bean.getTarget_id()+"");
				intent.putExtra("name", bean.getTarget_title());
				intent.putExtra("type", "1");
				startActivity(intent);
			}else if(bean.getTarget_type().equals("5")){//商户停驻点
				Intent intent=null;
				// loc_type 1 and 5 both open ShopInfoActivity.
				if(bean.getLoc_type().equals("3")){
					intent=new Intent(To24Activity.this,FoodInfoActivity.class);
				}else if(bean.getLoc_type().equals("1")){
					intent=new Intent(To24Activity.this,ShopInfoActivity.class);
				}else if(bean.getLoc_type().equals("4")){
					intent=new Intent(To24Activity.this,ATMInfoActivity.class);
				}else if(bean.getLoc_type().equals("2")){
					intent=new Intent(To24Activity.this,SceenInfoActivity.class);
				}else if(bean.getLoc_type().equals("5")){
					intent=new Intent(To24Activity.this,ShopInfoActivity.class);
				}
				intent.putExtra("id", bean.getTarget_id()+"");
				startActivity(intent);
			}else if(bean.getTarget_type().equals("4")){//h5新闻及详情
				Intent intent=new Intent(To24Activity.this,MoreDetailActivityweb.class);
				// Unlike type 3, this passes the banner's own id rather than its target id.
				intent.putExtra("id", bean.getId()+"");
				intent.putExtra("name", bean.getTarget_title());
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		}
	}
	
}
