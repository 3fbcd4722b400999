/*
 * Wraps a native document opened by filename. The constructor fails with a localized message when
 * openFile returns 0, then reads the format and the encryption flag. The native calls take no
 * handle, so the open document lives on the native side. countPages and close are synchronized on
 * this core, and the page count is fetched once and cached.
 */
package com.zalvilor.news.pdf;

import android.content.Context;

import com.zalvilor.news.R;

/*
 * 底层调用核心类
 * 提供分页调用
 * */
public class MuPDFCore {
	private long documentHandle;
    private String format;
    private boolean unencrypted;
    /**
     * -1 means not fetched yet; a document with no pages caches 0.
     */
    private int pageCount = -1;
    private final boolean passwordRequired;
	private static boolean libraryLoaded=false;

	public int getPageCount() {
        if (pageCount < 0)
            pageCount = countPages();
        return pageCount;
	}

	private synchronized int countPages() {
		return countPagesInternal();
	}

    public MuPDFCore(Context context, String filename) throws Exception {
        documentHandle = openFile(filename);
        if (documentHandle == 0)
            throw new Exception(String.format(context.getString(R.string.cannot_open_file_Path), filename));
        format = fileFormatInternal();//获取文件格式
        unencrypted = isUnencryptedPDFInternal();//检查是否未加密
        passwordRequired = false;//目前不需要密码验证
    }
	
    public synchronized void close() {
		destroying();
		documentHandle = 0;
	}

	private native long openFile(String filename);
	private native long createCookie();
	private native void destroyCookie(long cookie);
    private native void destroying();
    private native String fileFormatInternal();
    private native boolean isUnencryptedPDFInternal();
	private native int countPagesInternal();

    /**
     * This is an inner class, so it is created through a core with core.new Cookie().
     * MuPdfRenderer releases it before closing that core.
     */
    public class Cookie {
        private final long handle;
        public Cookie() {
            handle = createCookie();
            // A 0 handle from createCookie is treated as an allocation failure.
            if (handle == 0)
                //创建cookie记录失败
                throw new OutOfMemoryError();
        }

        public void release() {
            destroyCookie(handle);
        }
    }
}
