/*
 * Constants whose names appear in lock keys, as in the tests' orgId_AccountRec.
 */
package kd.fi.ict.lock;

/**
 * 组织级互斥锁的类型：科目对账和现金流量对账
 */
public enum LockKey {
    AccountRec, CfItemRec
}
