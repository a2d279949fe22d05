package cn.garmevio.puzzle;

public class TextTempInfo {
}
