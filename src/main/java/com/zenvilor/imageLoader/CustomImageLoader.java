package com.zenvilor.imageLoader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.zenvilor.main.R;
import com.zenvilor.util.AppInfo;

import java.io.File;

/**
 * Wraps the shared Universal Image Loader singleton with per-instance display settings:
 * placeholder resources for loading, empty URI and failure, a bitmap displayer and an optional
 * listener. Each setter that changes placeholders or the displayer rebuilds the
 * DisplayImageOptions, and each load passes those options along with the URI. Static methods act
 * on the singleton itself: initCustomImageLoader configures it and must run before any loading,
 * while the others stop tasks, clear the disk cache or find a cached file by the name
 * ImageNameGenerator gives it.
 */
public class CustomImageLoader {
	/**资源前缀*/
	private static final String RES_PREFIX = "drawable://";
	/**缓存文件设置100M=100*1024*1024*/
	private static final int MAX_DISC_CACHE_SIZE = 100*1024*1024 ;
	/**
	 * 默认显示的图片资源
	 */
	private static final int RES_ID_LOADING=R.drawable.no_images;
	/**
	 * uri为null或空时显示图片资源
	 */
	private static final int RES_ID_URI_NULL=R.drawable.no_images;
	/**
	 * 加载失败时显示图片资源
	 */
	private static final int RES_ID_LOAD_FAIL=R.drawable.no_images;
	/**
	 * 默认显示的图片资源
	 */
	private int res_loading;
	/**
	 * uri为null或空时显示图片资源
	 */
	private int res_uri_null;
	/**
	 * 加载失败时显示图片资源
	 */
	private int res_load_fail;
	/**监听接口*/
    private ImageLoadingListener imageLoaderListener;
    /**UniversalImageLoader加载图片工具*/
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**加载配置*/
	private DisplayImageOptions options;
	/**显示方式*/
	private BitmapDisplayer displayer;
	
	/**
	 * Starts with the library's default displayer and the default placeholders, which also builds
	 * the first options, so options is set before loadImage can run.
	 */
	public CustomImageLoader(){
		displayer = DefaultConfigurationFactory.createBitmapDisplayer();
		setImageResForUnimage(RES_ID_LOADING, RES_ID_URI_NULL, RES_ID_LOAD_FAIL);
	}
	
	/**
	 * 设置UniversalImageLoader显示图片时的资源
	 * @param res_loading 正在加载时的图片资源,设为0时使用默认资源,-1为不显示
	 * @param res_uri_null 当uri为null或者空时显示的资源,设为0时使用默认资源,-1为不显示
	 * @param res_load_fail 加载失败时显示的资源,设为0时使用默认资源,-1为不显示
     */
	public void setImageResForUnimage(int res_loading, int res_uri_null,
			int res_load_fail){
		// 0 means the default resource and -1 means no placeholder, which createOption skips; any
		// other value is used as a resource id as given.
		if (res_loading==0){
			res_loading = RES_ID_LOADING;
		}
		this.res_loading = res_loading;
		if (res_uri_null==0){
			res_uri_null = RES_ID_URI_NULL;
		}
		this.res_uri_null = res_uri_null;
		if (res_load_fail==0){
			res_load_fail = RES_ID_LOAD_FAIL;
		}
		this.res_load_fail = res_load_fail;
		// Loads use the options object built here, so placeholder changes take effect only through
		// this rebuild.
		options=createOption();
	}
	
	//设置显示方式,为null时使用默认方式
	public void setDisplayer(BitmapDisplayer displayer){
		if (displayer==null){
			this.displayer = DefaultConfigurationFactory.createBitmapDisplayer();
		}else {
			this.displayer = displayer;
		}
		// Rebuilt for the same reason, since the displayer is stored inside the options.
		options=createOption();
	}
    
    /**
     * 设置加载监听,图片显示的各种状态
     * @param imageLoaderListener
     */
    public void setImageLoadListener(ImageLoadingListener imageLoaderListener){
    	this.imageLoaderListener = imageLoaderListener;
    }
    
    /**
     * 缓存中没有图片就从本地读取，本地没有就去网络获取
     * @param imageView
     * @param res 
     */
    public void loadResImage(int res,ImageView imageView){
    	String uri= RES_PREFIX+res;
    	loadImage(uri, imageView);
    }
    
    /**
     * 缓存中没有图片就从本地读取，本地没有就去网络获取
     * @param imageView
     * @param HttpUrl 
     */
    public void loadWebImage(String HttpUrl,ImageView imageView){
    	loadImage(HttpUrl, imageView);
    }
    
    /**
     * 加载图片到指定的视图，如果缓存中没有图片就从本地读取，本地没有就去网络获取
     * @param imageView
     * @param uri 网络url或者本地路径,drawable路径用RES_PREFIX+资源id即可
     */
    public void loadImage(String uri,ImageView imageView){
    	// The listener is read at call time, so setting it affects only later loads.
    	if (imageLoaderListener==null){
   		 	imageLoader.displayImage(uri, imageView, options);
   	    }else {
   	    	imageLoader.displayImage(uri, imageView, options,imageLoaderListener);
   	    }
    }
    
    /**
     * 删除内存中的bitmap
     * @param url 网络地址或者本地路径
     */
    public void removeForMemoryCache(String url){
    	// Removes only the memory entry under exactly this key; the disk cache is untouched.
    	imageLoader.getMemoryCache().remove(url);
    }
    
    /**
     * 删除内存中的bitmap
     */
    public void removeForMemoryCacheByHttpUrl(String HttpUrl){
    	removeForMemoryCache(HttpUrl);
    }
    
    /**
     * 删除内存中的bitmap
     */
    public void removeForMemoryCacheByResId(int res){
    	String uri = RES_PREFIX+res;
    	removeForMemoryCache(uri);
    }
    
    /**
     * 取消指定视图的加载任务
     * @param imageView
     */
    public void stopLoading(ImageView imageView){
    	imageLoader.cancelDisplayTask(imageView);
    }
    
    /**
     * 停止所有正在执行的任务
     */
    public static void stopAllLoading(){
    	ImageLoader.getInstance().stop();
    }
    
    /**
     * 初始化(在Application中初始化)
     * @param context
     */
    public static void initCustomImageLoader( Context context ){
    	// Two worker threads and LIFO ordering mean the most recently requested images are loaded
    	// first; the disk cache is capped at 100 MB and names its files with ImageNameGenerator.
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY)
        .threadPoolSize(2)//配置线程池大小
        .denyCacheImageMultipleSizesInMemory()//当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个
        .discCacheSize(MAX_DISC_CACHE_SIZE)//缓冲大小
        .discCacheFileNameGenerator(new ImageNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .enableLogging()
        .build();
      
    	ImageLoader.getInstance().init(config);
    }
    
    /**
     * 删除所有缓存
     */
    public static void deleteAllCache() {
    	ImageLoader imageLoader = ImageLoader.getInstance();
        // Running tasks are stopped before the disk cache is cleared; the memory cache is not
        // cleared here.
        imageLoader.stop();
        imageLoader.clearDiscCache();
    }
    
    /**
     * 如果存在指定url的缓存,则返回它的uri
     * @return img_uri如果不存在返回null
     */
    public static String getDiscCacheUriFromHttpUrl(Context context, String HttpUrl){
    	File cacheDirFile = new File(AppInfo.getDiscFile(context), "uil-images");
        File imageFile = new File(cacheDirFile, new ImageNameGenerator().generate(HttpUrl));
    	if (imageFile.exists()){
    		return "file://" +imageFile.getAbsolutePath();
    	}
    	return null;
    }
    
    /**
     * 创建Options
     * @return
     */
    private DisplayImageOptions createOption(){
    	// Memory and disk caching and the current displayer are always set, while each placeholder
    	// is set only if its field is not -1.
    	DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    	if (res_loading!=-1){
    		builder = builder.showStubImage(res_loading);
    	}
    	if (res_uri_null!=-1){
    		builder = builder.showImageForEmptyUri(res_uri_null);
    	}
    	if (res_load_fail!=-1){
    		builder = builder.showImageOnFail(res_load_fail);
    	}
    	builder.cacheInMemory()
    	.cacheOnDisc()
    	.displayer(displayer);
    	return builder.build();
    }
}
