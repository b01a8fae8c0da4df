/*
 * Shows a static about page: the layout is set, the right title button hidden, the title set, and
 * one text view filled with text rendered from an HTML string.
 */
package com.zenvilor.activity;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.zenvilor.main.R;

public class AboutActivity extends BaseActivity {
	@Override
	protected Context getContext() {
		// Supplies the activity itself as the Context the base class asks for.
		return AboutActivity.this;
	}

	@Override
	protected void init() {
		setContentView(R.layout.m_about);

		setRightButtonVisibility(false);
		setTitleText("关于我们");
		
		
		final TextView contentTextView=(TextView)findViewById(R.id.contentText);
		String htmlStr="  示例网（www.home-sample.example）是示例传媒有限公司运营的广西第一家房地产专业门户网站，知名度高、权威性强。成立1998年，经过多年的经营，成立了桂林、北海、玉林、钦州等分站，已成为广西区内房地产的第一门户网站。在多年的网站推广运营中，积累丰富的经验，并使示例网这一行业网站在业界、广大购房者树立起区域品牌形象，形成集权威性、及时性为一体的专业网站。<br/><p>示例集团旗下品牌</p>示例网：<a href=\"http://www.home-sample.example/\">http://www.home-sample.example/</a><br/>样本网：<a href=\"http://www.shop-sample.example\">http://www.shop-sample.example</a><br/>示例房产信息网：<a href=\"http://www.estate-info.example/\">http://www.estate-info.example</a><br/>示例集团DM杂志：<a href=\"http://dm.home-sample.example\">http://dm.home-sample.example</a><br/>《样本月刊》杂志<br/>广西工人报-示例集团周刊<br/><p>客服热线:00000</p>";
		 
		// Html.fromHtml turns the br, p and a tags into styled spans, so they show as formatting
		// rather than literal markup.
		contentTextView.setText(Html.fromHtml(htmlStr)); 
		
	}
}
