// Stand-in of the form platform (kd.bos), not the platform: the status a bill form opens in.
package kd.bos.bill;

public enum OperationStatus {
    VIEW
}
