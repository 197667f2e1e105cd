/*
 * Holds the zh_CN message set as one lazily created instance whose four arrays are filled by
 * loadStrings on first request. MessageTable's getMessage then maps a message number onto those
 * arrays.
 */
package com.telsazo.utils.messages;

public class ChineseMessages extends MessageTable {
	private static ChineseMessages instance = null;

	private ChineseMessages() {
		
	}

	public static ChineseMessages getInstance() {
		if (instance == null) {
			instance = new ChineseMessages();
			// loadStrings must run before the instance is returned, because getMessage reads the
			// arrays without a null check.
			instance.loadStrings();
		}
		
		return instance;
	}

	public void loadStrings() {
		errors = new String[]{
				"发生未知错误。",
				"内容的途径不正常",
				"打开内容文件失败",
				"无相关主内容",
				"Main不存在",
				"属不正常的 main",
				"属不正常的content",
				"不正常的theme",
				"无法生成内容",
				"不正常的内容 url",
				"网络连接异常", 
				"네트워크 연결이 안되어 있습니다.\n연결 후 재시도해주세요",
				"메모리가 부족하여 다운로드를 중지하였습니다."};

		drmMessages = new String[]{
				"DRM License에 문제가 발생하였습니다.", 
				"DRM이 삭제되었습니다.",
				"DRM 기간이 만료되었습니다.",
				"Network에 연결되어 있지 않습니다.\n해당 컨텐츠는 최초 한번 Network로 부터 DRM 정보를 가져와야 합니다.",
				"DRM과 관련하여 문제가 발생하였습니다."};

		viewerMessages = new String[]{
				"MOV 视频文件无在在Viewer播放",
				"已被收藏.",
				"该页已被收藏.",
				"没有找到相关内容.",
				"终止Viewer，请点击取消键",
				"是否终止该应用？",
				"第一页",
				"最后一页",
				"该页尚未生成.\n请稍后重试"
		};
		
		loadingMessages = new String[]{
				"下载尚未完成",
				"可Viewer最新版本. 是否要更新?",
				"加载中...",
				"请稍等一会",
				"请稍等一会"};
	}
}
