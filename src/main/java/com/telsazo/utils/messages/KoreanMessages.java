/*
 * Supplies the Korean message set, which LocaleMessages uses for ko_KR and as the fallback for
 * every other default locale. One instance is created lazily and its arrays are filled once.
 */
package com.telsazo.utils.messages;

public class KoreanMessages extends MessageTable {
	private static KoreanMessages instance = null;

	private KoreanMessages() {
		
	}

	public static KoreanMessages getInstance() {
		if (instance == null) {
			instance = new KoreanMessages();
			instance.loadStrings();
		}
		
		return instance;
	}

	public void loadStrings() {
		// The block comments give the message-number range each array serves. Indices past the
		// last entry, such as 13, fall through to MessageTable's error string.
		errors = new String[]{ /* 0 - 9 */
				"알수 없는 에러가 발생했습니다.",
				"content의 root path가 정상적이지 않습니다.",
				"content의 file을 여는데 실패했습니다.",
				"Main content가 없습니다.",
				"Main이 없습니다.",
				"정상적이지 않은 main 입니다.",
				"정상적이지 않은 content 입니다.",
				"정상적이지 않은 theme 입니다.",
				"컨텐츠를 생성하지 못했습니다.",
				"정상적이지 않은 컨텐츠 url입니다.",
				/* 10 - 19 */
				"네트워크 연결에 문제가 있습니다",
				"네트워크 연결이 안되어 있습니다.\n연결 후 재시도해주세요.",
				"메모리가 부족하여 다운로드를 중지하였습니다."
		};

		drmMessages = new String[]{/* 100 - 109 */
				"DRM License에 문제가 발생하였습니다.", 
				"DRM이 삭제되었습니다.", 
				"DRM 기간이 만료되었습니다.", 
				"Network에 연결되어 있지 않습니다.\n해당 컨텐츠는 최초 한번 Network로 부터 DRM 정보를 가져와야 합니다.", 
				"DRM과 관련하여 문제가 발생하였습니다."
		};
		
		viewerMessages = new String[]{/* 200 - 209 */
				"MOV 동영상 파일은 Viewer에서 재생할 수 없습니다.", 
				"스크랩 되었습니다.", 
				"현재 페이지는 이미 스크랩되어 있습니다.", 
				"입력하신 검색어가 없습니다.",
				"Viewer를 종료하려면 취소버튼을 다시 누르세요", 
				"해당 애플리케이션을 종료하시겠습니까?", 
				"첫 페이지입니다.", 
				"마지막 페이지입니다.",
				"페이지가 아직 생성되지 않았습니다.\n잠시 후 다시 시도하시기 바랍니다."
		};
		
		// Entries map to numbers 300 to 304; 305 and above within this block yield the error
		// string.
		loadingMessages = new String[]{
				"다운로드가 완료되지 않았습니다.",
				"Viewer의 업데이트가 가능합니다. 업데이트하시겠습니까?",
				"로딩중...",
				"로딩중...",
				"로딩중..."};
	}
}
