/* The data-charge pages' texts. The stage plans' entries ("plan code": "stages",) are read by the
   app too, to describe the stages of the line's plan. */
var STRINGS = {
  "5G01": "3段階",
  title: "データチャージ",
  reserve: "毎月自動でチャージする",
  complete: "チャージが完了しました",
  canceled: "自動チャージの予約を取り消しました"
};
