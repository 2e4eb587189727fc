/*
 * Searches shops by keyword together with the stored location and shows the matches in a list that
 * opens a shop's details screen. The search icon checks the keyword, shows a progress dialog and
 * starts Mythread, which posts the query. The callback parses a searchModle into searchmodle and
 * signals handler with 0 for success, 2 for a non-success return code or 1 for a network failure.
 * handler always dismisses the dialog and builds the list only on 0.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.modle.CompanyInfo;
import com.example.modle.searchModle;
import com.example.qhfnayc.R;
import com.example.view.widget.MyProgressDialog;
import com.evnerio.adapter.TakeOutListAdapter;
import com.evnerio.common.Constants;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class SearchActivity extends BaseActivity {
	
	private ImageView back , search;
	
	private EditText editText;
	
	/**
	 * Always 1 in this class, so only the first page of results is ever requested.
	 */
	private int page = 1;
	
	private searchModle searchmodle;
	
	private ListView listView;
	
	private TakeOutListAdapter adapter;
	
	private MyProgressDialog dialog ;
	
	/**
	 * Holds the rows the current adapter shows, so item clicks index the latest search results.
	 */
	private List<CompanyInfo> list;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		dialog = new MyProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
	}
	
	private void initView(){
		back = (ImageView) findViewById(R.id.img_back);
		search = (ImageView) findViewById(R.id.img_search);
		editText = (EditText) findViewById(R.id.ed_search);
		listView = (ListView) findViewById(R.id.lv_recom);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only keyword shows a toast and sends no request.
				if("".equals(editText.getText().toString().trim())){
					Toast.makeText(SearchActivity.this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
				}else{
					dialog.show();
					Mythread mythread = new Mythread();
					mythread.start();					
				}
			}
		});
	}
	
	
	/**
	 * Runs only after a successful response, when searchmodle has been set. Each search builds a
	 * new adapter over the new data instead of updating the old one.
	 */
	private void initListView(){
		list = searchmodle.getData();
		adapter = new TakeOutListAdapter(this,list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, StoreInfoActivity.class);
				Bundle bundle = new Bundle();
				// Passes the whole CompanyInfo as a Serializable under "companyInfo", so
				// StoreInfoActivity needs no further lookup.
				bundle.putSerializable("companyInfo", list.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
	}
	
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Dismissed first so the dialog closes for every outcome, including codes with no
			// branch below.
			dialog.dismiss();
			if(msg.what == 1){
				Toast.makeText(SearchActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 0){
				initListView();
			}else if(msg.what == 2){
				Toast.makeText(SearchActivity.this, "未搜索到数据", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	class Mythread extends Thread{
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			RequestParams params = new RequestParams(); 
			params.addBodyParameter("action", "shopsearch"); 
			params.addBodyParameter("keyword",  editText.getText().toString());
			params.addBodyParameter("page", page+"");
			// String concatenation turns each Constants value into text, so a null province or
			// city is sent as the text "null".
			params.addBodyParameter("map_lng", Constants.longitude+"");
			params.addBodyParameter("map_lat", Constants.latitude+"");
			params.addBodyParameter("province",  Constants.province+"");
			params.addBodyParameter("city", Constants.city+"");
			HttpUtils http = new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/index.php?m=Api&a=index",
			    params,
			    new RequestCallBack<String>() { 

					@Override 
			        public void onSuccess(ResponseInfo<String> responseInfo) { 
						// A null responseInfo sends no message, so the progress dialog stays
						// visible.
						if(responseInfo!=null){
							System.out.println("responseInfo------>"+responseInfo.result);
	                        Gson gson = new Gson();
	                        searchmodle = gson.fromJson(responseInfo.result,searchModle.class);
	                        // Only "10000" counts as success; any other code is reported as no
	                        // data found (2), not as an error.
	                        if("10000".equals(searchmodle.getReturn_code())){
	                        	handler.sendEmptyMessage(0);
	                        }else{
								handler.sendEmptyMessage(2);
							}
						}
						
					}
					@Override 
			        public void onFailure(HttpException error, String msg) { 
						System.out.println("responseInfo------>!!!!!!!");
						handler.sendEmptyMessage(1);
			        } 
				});
		}
	}

}
