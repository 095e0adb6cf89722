/*
 * Maps each line's plan code to a PLAN_TYPE by reading a plan pattern section from the stored
 * common.js, and for stage-type plans also reads a display value from Strings.js. updatePlanCodes
 * does this on a background thread while holding the manager's monitor. It rebuilds the shared
 * planCodes list only when isListChanged reports a different count or an unseen code, and reports
 * one result constant to the Listener. The query methods all go through findModel and fall back to
 * PLAN_FLAT for codes with no model, so calls made before an update finishes get flat-plan
 * answers.
 */
package com.lanretix.dezilla.common;

import android.content.Context;
import android.text.TextUtils;

import com.lanretix.dezilla.http.file.WebPage;
import com.lanretix.dezilla.http.html.MainResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * プランによる挙動の違いを処理するマネージャクラス
 */
public class PlanCodeManager {
	/**
	 * Result codes passed to Listener.onResult; each path through updatePlanCodes reports exactly
	 * one of them, except an exception other than IndexOutOfBoundsException, which reports none.
	 */
	public static int resultOk      = 0;
	public static int resultNoUpdate      = 1;
	public static int resultMissingCommon = 2;
	public static int resultMissingStrings = 3;
	public static int resultException = 4;
	
	/**
	 * One model per line added by addPlanCode, so two lines with the same code give two models and
	 * findModel returns the first; guarded by the synchronized methods and by the monitor held in
	 * updatePlanCodes.
	 */
	private final List<PlanCodeModel> planCodes = new ArrayList<>();
	
 	private static PlanCodeManager instance = null;
	/**
	 * Synchronized so that concurrent first calls cannot create two managers.
	 */
	public static synchronized PlanCodeManager getInstance() {
		if ( instance == null )
			instance = new PlanCodeManager();
		return instance;
	}

	public interface Listener {
		void onResult(int result);
	}

	/**
	 * プランコードの計算の対象となるかプラン種別のタイプで挙動を定義
	 *
	 */
	public enum PLAN_TYPE {
		PLAN_FLAT(1),
		PLAN_1G(2),
		PLAN_2G(3),
		PLAN_3G(4),
		PLAN_5G(5),
		PLAN_7G(6),
		PLAN_8G(7),
		PLAN_10G(8),
		PLAN_13G(9),
		PLAN_20G(10),
		PLAN_25G(11),
		PLAN_30G(12),
		PLAN_UNLIMITED(13),
		PLAN_GAKUWARI(14),
		PLAN_STAGE_STEP5(15),
		PLAN_STAGE_STEP3(16),
		PLAN_STAGE_STEP8(17),
		PLAN_STAGE_STEP4(18),
		PLAN_STAGE_STEP3_2(19),
		PLAN_STAGE_STEP2(20);

		private final int value;

		PLAN_TYPE(int value) {
			this.value = value;
		}

		/**
		 * Linear search; because the values run 1 to 20 without gaps, the range check in
		 * addPlanCode guarantees a match, and the PLAN_FLAT fallback covers anything else.
		 */
		private static PLAN_TYPE fromValue(int value) {
			for (PLAN_TYPE type : PLAN_TYPE.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return PLAN_FLAT;
		}

		public int getValue() {
			return value;
		}
	}
	
	/**
	 * プランコードごとの分類取得
	 * @param planCode
	 * @return プラン種別
	 */
	public PLAN_TYPE getPlanType(String planCode) {
		PlanCodeModel model = findModel(planCode);
		if (model != null) {
			return model.planType;
		}
		return PLAN_TYPE.PLAN_FLAT;
	}

	public String getPlanValue(String planCode){
		// Returns "" only when no model exists; a model that loadPlanValue never touched, such as
		// one for a non-stage plan, returns its null value.
		PlanCodeModel model = findModel(planCode);
		if (model != null){
			return model.value;
		}
		return "";
	}
	
	/**
	 * プランコード毎の価格取得
	 * @param Context context
	 */
	public void updatePlanCodes(Context context, MainResponse mainResponse, final Listener callback ) {

		// The Listener is called on this worker thread, not on the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Takes the same lock as the synchronized methods called inside, which re-enter
				// it, so another update or lookup cannot see the list half rebuilt.
				synchronized (PlanCodeManager.this) {
				try {
					List lines = mainResponse.getAllLines();
					if (!isListChanged(lines)) {
						if (callback != null) {
							callback.onResult(resultNoUpdate);
						}
						return;
					}

					// Cleared before common.js is read, so a missing file leaves the list empty;
					// lookups then return PLAN_FLAT, and the size mismatch makes the next update
					// retry.
					clearPlanCodes();
					StringBuilder builder = FileUtil.readFileToStringBuilder(new File(WebPage.getActiveFolderPath(context) + "/common/common.js"));
					if (builder == null || builder.length() == 0) {
						if (callback != null) {
							callback.onResult(resultMissingCommon);
						}
						return;
					}

					// The slice runs from the first PLAN_PATTERN to the end of the first
					// LTE4GOR5GPLAN, which is 13 characters long. A missing start marker gives -1,
					// and a missing end marker gives 12, so substring throws and the result is
					// resultException.
					int planCodeStart = builder.indexOf("PLAN_PATTERN");
					int planCodeEnd = builder.indexOf("LTE4GOR5GPLAN") + 13;
					String planPattern = builder.substring(planCodeStart, planCodeEnd);

					for (Object resp : lines) {
						MainResponse.LineInfo line = (MainResponse.LineInfo) resp;
						String planCode = line.planCode;
						addPlanCode(planCode, planPattern);
					}
					builder.setLength(0);

					builder = FileUtil.readFileToStringBuilder(new File(WebPage.getActiveFolderPath(context) + "/dataCharge/Strings.js"));
					if (builder == null || builder.length() == 0) {
						if (callback != null) {
							callback.onResult(resultMissingStrings);
						}
						return;
					}

					// Only stage plans get a value; every other model keeps a null value.
					for (PlanCodeModel model : planCodes) {
						if (hasStagePlan(model.code)) {
							loadPlanValue(model.code, builder);
						}
					}
					builder.setLength(0);

					if (callback != null) {
						callback.onResult(resultOk);
					}
				} catch (IndexOutOfBoundsException e) {
					LogUtil.d("PlanCodeManager", "getCommonString:", e);
					if (callback != null) {
						callback.onResult(resultException);
					}
				}
				}
			}
		}).start();
	}

	/**
	 * Expects a model for planCode to exist already. It takes the text from three characters after
	 * the first colon to one before the first comma, skipping the colon, a space and the opening
	 * quote. For CODE: "abc", the colon is at 4 and the comma at 11, so substring(7, 10) gives
	 * abc.
	 */
	public void loadPlanValue(String planCode, StringBuilder builder) {
		int codePos = builder.indexOf(planCode);
		if(codePos == -1) {
			findModel(planCode).value = "";
		} else {
			String temp = builder.substring(codePos);
			int valuePos = temp.indexOf(":") + 3;
			int valueEndPos = temp.indexOf(",") - 1;
			String value = temp.substring(valuePos, valueEndPos);
			final PlanCodeModel model = findModel(planCode);
			if(TextUtils.isEmpty(value)){
				model.value = "";
			} else {
				model.value = value;
			}
		}
	}

	public synchronized void addPlanCode(String planCode, String builder) {

		// The parameter named builder holds the pattern slice from updatePlanCodes. A code that
		// does not appear in it is classed as PLAN_FLAT.
		int codePos = builder.indexOf(planCode);
		if(codePos == -1) {
			final PlanCodeModel model = new PlanCodeModel();
			model.code = planCode;
			model.planType = PLAN_TYPE.PLAN_FLAT;
			planCodes.add(model);
		} else {
			// Steps back to the nearest VAL before the code, then reads from two past the first
			// colon to the first comma. For VAL: 15, the colon is at 3 and the comma at 7, so the
			// result is "15", which gives PLAN_STAGE_STEP5. With no VAL before the code,
			// substring(-1) throws to the handler in updatePlanCodes.
			String temp = builder.substring(builder.lastIndexOf("VAL", codePos));
			int val_pos_start = temp.indexOf(":") + 2;
			int val_pos_end = temp.indexOf(",");
			String typeStr = temp.substring(val_pos_start, val_pos_end);

			PlanCodeModel model = new PlanCodeModel();
			model.code = planCode;
			try {
				int planType = Integer.parseInt(typeStr);
				if (1 <= planType && planType <= PLAN_TYPE.values().length) {
					model.planType = PLAN_TYPE.fromValue(planType);
				} else {
					model.planType = PLAN_TYPE.PLAN_FLAT;
				}
			} catch (Exception e) {
				model.planType = PLAN_TYPE.PLAN_FLAT;
			}

			planCodes.add(model);
		}
	}

	public synchronized PlanCodeModel findModel(String planCode) {
		for(PlanCodeModel model : planCodes) {
			// TextUtils.equals treats two nulls as equal.
			if (TextUtils.equals(model.code, planCode)) {
				return model;
			}
		}
		return null;
	}

	/**
	 * 学割プランかどうか取得
	 * @param planCode
	 * @return
	 */
	public boolean isGakuwari(String planCode) {
		boolean result = false;

		PLAN_TYPE planType = getPlanType(planCode);
		if(planType == PLAN_TYPE.PLAN_GAKUWARI){
			result = true;
		}
		return result;
	}

	/**
	 * プラン・ステージごとに上限を超えた状態かチェック
	 *
	 * @param planCode
	 * @param stage
	 * @return true : 超えている
	 */
	public boolean exceedsLimit(String planCode, int stage) {
		boolean result = false;
		PLAN_TYPE planType = getPlanType(planCode);
		// Each stage type has a highest allowed stage; for example PLAN_STAGE_STEP5 allows up to
		// 4, so stage 5 returns true and stage 4 returns false. PLAN_GAKUWARI shares the limit of
		// 3 with PLAN_STAGE_STEP4, and types with no stage always return false.
		switch (planType) {
			case PLAN_STAGE_STEP2:
				if (stage > 1) {
					result = true;
				}
				break;
			case PLAN_STAGE_STEP3:
			case PLAN_STAGE_STEP3_2:
				if (stage > 2) {
					result = true;
				}
				break;
			case PLAN_STAGE_STEP4:
			case PLAN_GAKUWARI:
				if (stage > 3) {
					result = true;
				}
				break;
			case PLAN_STAGE_STEP5:
				if (stage > 4) {
					result = true;
				}
				break;
			case PLAN_STAGE_STEP8:
				if (stage > 7) {
					result = true;
				}
				break;
			default:
				break;
		}

		return result;
	}

	/**
	 * リスト情報が更新されたかどうかを判定
	 *
	 * @param lines
	 * @return リストが更新されていたらtrue
	 */
	public synchronized boolean isListChanged(List lines) {
		// Compares the count, then checks that each line's code has some model; order is ignored.
		// With no lines and no models it returns false, which gives resultNoUpdate.
		if (planCodes.size() != lines.size()) {
			return true;
		}
		boolean result = false;
		for(Object obj : lines){
			MainResponse.LineInfo line = (MainResponse.LineInfo)obj;
			result = true;
			for(PlanCodeModel model : planCodes){
				if (TextUtils.equals(model.code, line.planCode)) {
					result = false;
					break;
				}
			}
			if(result){
				break;
			}
		}
		return result;
	}

	/**
	 * ステージのプランかどうか取得
	 * @param planCode
	 * @return
	 */
	public boolean hasStagePlan(String planCode) {
		boolean result = false;

		PLAN_TYPE planType = getPlanType(planCode);
		// The same seven types that exceedsLimit gives a stage limit.
		if(planType == PLAN_TYPE.PLAN_GAKUWARI
			|| planType == PLAN_TYPE.PLAN_STAGE_STEP3
			|| planType == PLAN_TYPE.PLAN_STAGE_STEP4
			|| planType == PLAN_TYPE.PLAN_STAGE_STEP5
			|| planType == PLAN_TYPE.PLAN_STAGE_STEP8
			|| planType == PLAN_TYPE.PLAN_STAGE_STEP3_2
			|| planType == PLAN_TYPE.PLAN_STAGE_STEP2){

			result = true;
		}

		return result;
	}

	public synchronized void clearPlanCodes(){
		planCodes.clear();
	}
}
