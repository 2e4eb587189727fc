/*
 * Sends POST requests to one fixed API address, each with an "action" body parameter naming the
 * operation, and turns the JSON reply into a model object with Gson. Every public method follows
 * the same path: it stores the caller's context and callback in shared fields, builds
 * RequestParams, and sends the request asynchronously through HttpUtils. On success the parsed
 * model is kept in a per-endpoint field and handed to the callback's success; on failure a short
 * network-error toast is shown and failure is called. Because the context and callback live in
 * instance fields, each new call on the same instance replaces the ones earlier requests will use.
 */
package com.example.http;

import android.content.Context;
import android.widget.Toast;

import com.example.inforter.HttpCallBack;
import com.example.modle.BaseModle;
import com.example.modle.CollectionListModle;
import com.example.modle.CommentModle;
import com.example.modle.FeedBackModle;
import com.example.modle.HomePageModle;
import com.example.modle.MerchantsInfo;
import com.example.modle.MyOrderModle;
import com.example.modle.OrderDetailModle;
import com.example.modle.OrderStyleModle;
import com.evnerio.common.Constants;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpGetInfo {
	/**
	 * Overwritten by every request method; most success and failure handlers read this field when
	 * the reply arrives, so they reach whichever callback was stored last.
	 */
	private HttpCallBack httpCallBack;
	/**
	 * Read by the failure handlers to show the toast; holds the context of the most recent call.
	 */
	private Context mcontext;
	/**
	 * Each of these fields keeps the last parsed reply of its endpoint, so a later reply replaces
	 * the earlier object.
	 */
	private CommentModle commentModle;
	private MerchantsInfo merchantsInfo;
	private HomePageModle homePageModle;
	private FeedBackModle feedBackModle;
	private MyOrderModle myOrderModle;
	private OrderDetailModle detailModle;
	/**
	 * Holds the reply of the "fav" action, which is parsed only as the plain BaseModle type.
	 */
	private BaseModle collectionModle;
	private CollectionListModle collectionListModle;
	/**
	 * Refund and arrived replies share the OrderStyleModle type but are kept in separate fields.
	 */
	private OrderStyleModle refundModle;
	private OrderStyleModle arrivedModle;
	/**
	 * Unlike the other methods, this one's handlers call the callBack parameter directly, so its
	 * reply always reaches the callback given to this call, even if a later call has replaced the
	 * shared field.
	 */
	public void getComentModle(Context context,String type,String page,String pagesize,String map_lng,String map_lat,HttpCallBack callBack){
		mcontext=context;
		httpCallBack=callBack;
		RequestParams params=new RequestParams();
		params.addBodyParameter("action", "getspitslot");
		params.addBodyParameter("type", type);
		params.addBodyParameter("page", page);
		params.addBodyParameter("pagesize", pagesize);
		params.addBodyParameter("map_lng", map_lng);
		params.addBodyParameter("map_lat", map_lat);
		// The 10000 argument is the HttpUtils connection timeout in milliseconds; the later
		// methods use the default constructor instead.
		HttpUtils http=new HttpUtils(10000);
		http.send(HttpRequest.HttpMethod.POST, "http://api.dining.example/index.php?m=Api&a=index", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// If responseInfo is null, the field keeps its previous value, which is null on
				// the first call, and that value still goes to success below.
				if(responseInfo != null){
					System.out.println("hot------>"+responseInfo.result);
					Gson gson=new Gson();
					// Gson returns null for a null result string, so getReturn_code on the next
					// line would then throw before any callback runs.
					commentModle = gson.fromJson(responseInfo.result, CommentModle.class);
					// Integer.parseInt throws NumberFormatException when the return code is
					// missing or not numeric; for example, "10000" parses and skips the branch.
					if (10000 != Integer.parseInt(commentModle.getReturn_code())) {
						Integer.parseInt(commentModle.getReturn_code());
					}
				}
				// Runs outside the null check, so a null responseInfo still leads to a success
				// call with the cached or null model.
				callBack.success(commentModle);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request never touches commentModle, and the caller gets failure() with
				// no arguments, so the error details are not passed on.
				Toast.makeText(mcontext, "请检查网络连接", Toast.LENGTH_SHORT).show();
				callBack.failure();
			}
		});
	}
	/**
	 * The latitude and longitude sent with this request come from the static Constants values, not
	 * from parameters, so they must be set before the call.
	 */
	public void getMerchantsInfoModle(Context context, String province,
			String city, String page, String showcount, String juli, String caixi, String paixu,String companyListType,HttpCallBack mCallBack){
		mcontext=context;
		httpCallBack=mCallBack;
		RequestParams params=new RequestParams();
		params.addBodyParameter("action", "companylist");
		params.addBodyParameter("province", province);
		params.addBodyParameter("city", city);
		params.addBodyParameter("page", page);
		params.addBodyParameter("showcount", showcount);
		// The +"" turns the numeric coordinate into its decimal string; for a double 30.5 the body
		// carries "30.5".
		params.addBodyParameter("map_lat", Constants.latitude+"");
		params.addBodyParameter("map_lng", Constants.longitude+"");
		params.addBodyParameter("juli", juli);
		params.addBodyParameter("caixi", caixi);
		params.addBodyParameter("paixu", paixu);
		params.addBodyParameter("companyListType", companyListType);
		
		System.out.println("-------------->"+juli+"----------->"+caixi+"---------->"+paixu);
		HttpUtils http=new HttpUtils(10000);
		http.send(HttpRequest.HttpMethod.POST, "http://api.dining.example/index.php?m=Api&a=index", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson=new Gson();
				System.out.println(responseInfo.result);
				merchantsInfo=gson.fromJson(responseInfo.result, MerchantsInfo.class);
				// Uses the shared field, so if another method is called on this instance before
				// this reply arrives, the merchant list goes to that later callback.
				httpCallBack.success(merchantsInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mcontext, "请检查网络连接", Toast.LENGTH_SHORT).show();
				httpCallBack.failure();
				
			}
		});
	}
	
	/**
	 * Takes the coordinates as strings from the caller, unlike getMerchantsInfoModle, which reads
	 * them from Constants.
	 */
	public void GetHomePageModle(Context context,String province,String city,String isLoad,String map_lng,String map_lat,HttpCallBack callBack){
		mcontext=context;
		httpCallBack=callBack;
		RequestParams params=new RequestParams();
		params.addBodyParameter("action", "appindex");
		params.addBodyParameter("province", province);
		params.addBodyParameter("city", city);
		params.addBodyParameter("isLoad", isLoad);
		params.addBodyParameter("map_lng", map_lng);
		params.addBodyParameter("map_lat", map_lat);
		// The default HttpUtils constructor leaves the timeout at the library default.
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.dining.example/index.php?m=Api&a=index", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				Gson gson=new Gson();
				homePageModle = gson.fromJson(responseInfo.result, HomePageModle.class);
				httpCallBack.success(homePageModle);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mcontext, "请检查你的网络连接", Toast.LENGTH_SHORT).show();
				httpCallBack.failure();
				
			}
		});
	} 
	//意见反馈
	public void GetFeedBackModle(Context context,String user_id,String content,String linkstyle,HttpCallBack callBack){
		// Posts the pubfeedback action with the user id, the feedback text and the contact method,
		// then passes the FeedBackModle reply to the callback.
		mcontext=context;
		httpCallBack=callBack;
		RequestParams params=new RequestParams();
		params.addBodyParameter("action", "pubfeedback");
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("content", content);
		params.addBodyParameter("linkstyle", linkstyle);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.dining.example/index.php?m=Api&a=index", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				Gson gson=new Gson();
				feedBackModle = gson.fromJson(responseInfo.result, FeedBackModle.class);
				httpCallBack.success(feedBackModle);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mcontext, "请检查你的网络连接", Toast.LENGTH_SHORT).show();
				httpCallBack.failure();
				
			}
		});
		
	}
	//我的订单列表
	public void GetOrderModle(Context context,String user_id,String page,String pageSize,HttpCallBack callBack){
		// Pages through the user's orders; the keys here are userId and pageSize in camel case,
		// while getComentModle sends pagesize.
		mcontext=context;
		httpCallBack=callBack;
		RequestParams params=new RequestParams();
		params.addBodyParameter("action", "orderlist");
		params.addBodyParameter("userId", user_id);
		params.addBodyParameter("page", page);
		params.addBodyParameter("pageSize", pageSize);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.dining.example/index.php?m=Api&a=index", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				Gson gson=new Gson();
				myOrderModle = gson.fromJson(responseInfo.result, MyOrderModle.class);
				httpCallBack.success(myOrderModle);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mcontext, "请检查你的网络连接", Toast.LENGTH_SHORT).show();
				httpCallBack.failure();
				
			}
		});
	} 
	//订单详情
	public void GetOrderDetailModle(Context context,String orderId,HttpCallBack callBack){
		// Fetches a single order by orderId; the reply is cached in detailModle before it is
		// handed on.
		mcontext=context;
		httpCallBack=callBack;
		RequestParams params=new RequestParams();
		params.addBodyParameter("action", "orderdetail");
		params.addBodyParameter("orderId", orderId);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.dining.example/index.php?m=Api&a=index", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				Gson gson=new Gson();
				detailModle = gson.fromJson(responseInfo.result, OrderDetailModle.class);
				httpCallBack.success(detailModle);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mcontext, "请检查你的网络连接", Toast.LENGTH_SHORT).show();
				httpCallBack.failure();
				
			}
		});
	} 
	//获取收藏列表
	public void getCollectionListModle(Context context,String userId,String page,String pageSize,HttpCallBack callBack){
		// Like getMerchantsInfoModle, reads the position from Constants, so the favourites list is
		// sent with the stored coordinates.
		mcontext=context;
		httpCallBack=callBack;
		RequestParams params=new RequestParams();
		params.addBodyParameter("action", "favList");
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("page", page);
		params.addBodyParameter("pageSize", pageSize);
		params.addBodyParameter("map_lng", Constants.longitude+"");
		params.addBodyParameter("map_lat", Constants.latitude+"");
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.dining.example/index.php?m=Api&a=index", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				Gson gson=new Gson();
				collectionListModle = gson.fromJson(responseInfo.result, CollectionListModle.class);
				httpCallBack.success(collectionListModle);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mcontext, "请检查你的网络连接", Toast.LENGTH_SHORT).show();
				httpCallBack.failure();
				
			}
		});
	} 
	
	/**
	 * Sends the fav action for a user and company pair; only the BaseModle fields of the reply are
	 * kept.
	 */
	public void getCollectionModle(Context context,String userId,String companyId,HttpCallBack callBack){
		mcontext=context;
		httpCallBack=callBack;
		RequestParams params=new RequestParams();
		params.addBodyParameter("action", "fav");
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("companyId", companyId);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.dining.example/index.php?m=Api&a=index", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				Gson gson=new Gson();
				collectionModle = gson.fromJson(responseInfo.result, BaseModle.class);
				httpCallBack.success(collectionModle);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mcontext, "请检查你的网络连接", Toast.LENGTH_SHORT).show();
				httpCallBack.failure();
				
			}
		});
	}
	
	/**
	 * Posts the refund action for an order and returns the reply as OrderStyleModle in
	 * refundModle.
	 */
	public void getTkModle(Context context,String orderId,HttpCallBack callBack){
		mcontext=context;
		httpCallBack=callBack;
		RequestParams params=new RequestParams();
		params.addBodyParameter("action", "refund");
		params.addBodyParameter("orderId", orderId);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.dining.example/index.php?m=Api&a=index", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				Gson gson=new Gson();
				refundModle = gson.fromJson(responseInfo.result, OrderStyleModle.class);
				httpCallBack.success(refundModle);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mcontext, "请检查你的网络连接", Toast.LENGTH_SHORT).show();
				httpCallBack.failure();
				
			}
		});
	}
	
	/**
	 * Posts the arrived action for an order; the reply uses the same OrderStyleModle type as the
	 * refund reply but is stored in arrivedModle.
	 */
	public void getSDModle(Context context,String orderId,HttpCallBack callBack){
		mcontext=context;
		httpCallBack=callBack;
		RequestParams params=new RequestParams();
		params.addBodyParameter("action", "arrived");
		params.addBodyParameter("orderId", orderId);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.dining.example/index.php?m=Api&a=index", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				Gson gson=new Gson();
				arrivedModle= gson.fromJson(responseInfo.result, OrderStyleModle.class);
				httpCallBack.success(arrivedModle);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// As in every other method, the failure path shows a toast with the stored context
				// and then calls failure on the shared callback.
				Toast.makeText(mcontext, "请检查你的网络连接", Toast.LENGTH_SHORT).show();
				httpCallBack.failure();
				
			}
		});
	}
	
}
