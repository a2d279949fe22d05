package cn.garmevio.jsonBean;

/**
 * Marks a bean that the ad API's "ret_data" part parses into (NewestIReq.requestAdData).
 */
public interface RetDataUnificationI {
}
