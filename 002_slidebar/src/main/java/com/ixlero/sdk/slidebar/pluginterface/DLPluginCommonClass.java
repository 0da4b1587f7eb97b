package com.ixlero.sdk.slidebar.pluginterface;

import android.content.Context;
import android.content.Intent;

/**
 * 说明 该类作为插件中调用接口，宿主将调用<code>init()</code>进行插件初始化
 */
public abstract class DLPluginCommonClass  {

	/**
	 * 初始化
	 *
	 * @param intent 启动并初始化插件的<code>intent</code>
	 * @param container 宿主的引用
	 */
	public abstract void init(Intent intent, Context container);
}
