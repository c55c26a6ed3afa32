// Stand-in of the host platform: the level of an operation error.
package kd.bos.entity.validate;

public enum ErrorLevel {
	Info, Error
}
