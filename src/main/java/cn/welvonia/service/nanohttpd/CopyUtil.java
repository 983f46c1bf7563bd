/*
 * Copies the app's bundled asset tree into the root of external storage, keeping the same folder
 * layout. The constructor captures the context's AssetManager, and every later call reads from it.
 * copyAssetsToExternal starts the recursive walk at the asset root, prints any IOException and
 * reports it as false.
 */
package cn.welvonia.service.nanohttpd;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyUtil {

	
	private AssetManager assetManager;
	
	public CopyUtil(Context context){
		
		assetManager = context.getAssets();
		
	}
	
	
	/***
	 * 将资源目录拷贝到SD卡目录下
	 */
	public boolean copyAssetsToExternal(){
		
		
		try{
			
			String fileDir = Environment.getExternalStorageDirectory()+"";
			
			copyAssetTree("", Environment.getExternalStorageDirectory()+"");
			
		}catch(IOException e){
			
			e.printStackTrace();
			
			return false;
		}
		return true;
		
	}
	/***
	 * 拷贝文件树形结构 将asset中的文件夹和文件拷贝至指定的目录中*
	 * 
	 * **/
	public void copyAssetTree(String dirPath,String dir) throws IOException{
		
		// An asset path whose listing is empty is treated as a file and streamed to the
		// destination; otherwise each child is copied recursively.
		String[] filePath = assetManager.list(dirPath);
		
		//没有子目录,直接copy文件
		if(filePath.length == 0){
			InputStream inp = assetManager.open(dirPath);
			
			File outFile  = new File(dir);
			
			// Folders are never created on their own, so each file creates its missing parent
			// directories before it is written.
			outFile.getParentFile().mkdirs();
			
			outFile.createNewFile();
			
			FileOutputStream oup = new FileOutputStream(outFile);
			
			byte[] buffer = new byte[1024];
			
			int count = -1;
			
			while((count = inp.read(buffer))!=-1){
				oup.write(buffer, 0, count);
				oup.flush();
			}
			inp.close();
			oup.close();
			
		}else{
			//递归创建文件夹和拷贝文件
			for(String file :filePath){
				
				// At the root dirPath is empty, so the child name is used alone: "" plus "a" gives
				// "a", then "a/b.mp3", never "/a".
				copyAssetTree(dirPath.isEmpty() ? file : dirPath+"/"+file, dir+"/"+file);
				
			}
		}
		
	}
	
	
	

}
