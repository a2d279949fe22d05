package cn.garmevio.jane.exception;

/**
 * 模板下架异常
 */
public class TemplateOffShelfException extends Exception
{
}
