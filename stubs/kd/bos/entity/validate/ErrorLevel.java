// Stand-in of the form platform (kd.bos), not the platform: how bad an error is.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error, FatalError
}
