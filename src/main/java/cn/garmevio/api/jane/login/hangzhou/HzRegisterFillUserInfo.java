/*
 * Holds five integer counts with Lombok-generated getters and setters, the same fields as
 * HzLoginInfo.AddCreditConditionEOBean.
 */
package cn.garmevio.api.jane.login.hangzhou;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("ALL")
@Getter
@Setter
public class HzRegisterFillUserInfo {

    private int firstRegisterAddNum;
    private int completeSexAddNum;
    private int completeAreaAddNum;
    private int completeBirthdayAddNum;
    private int everyDayLoginAddNum;
}
