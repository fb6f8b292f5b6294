package kd.fi.ict.enums;

/**
 * 触发拉单及勾稽金额重算的操作；重算界面不指定操作
 */
public enum OperationType {
}
