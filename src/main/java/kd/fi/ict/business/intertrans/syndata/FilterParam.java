/*
 * Carries the pull criteria into DataPullHandelIProgress.showOpBatchForm, which loops over both id
 * lists and reads both dates. Both lists start empty, so a list never set means nothing is pulled.
 * Both dates start null, and pull then adds a null entry in place of that bound.
 */
package kd.fi.ict.business.intertrans.syndata;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 抽取数据的过滤条件：组织、账簿类型和记账日期范围
 */
public class FilterParam {
    private List<Long> orgIdLst = new ArrayList<>();
    private List<Long> booktypeIdLst = new ArrayList<>();
    private Date beginBookDate;
    private Date endBookDate;

    public List<Long> getOrgIdLst() {
        return orgIdLst;
    }

    public void setOrgIdLst(List<Long> orgIdLst) {
        this.orgIdLst = orgIdLst;
    }

    public List<Long> getBooktypeIdLst() {
        return booktypeIdLst;
    }

    public void setBooktypeIdLst(List<Long> booktypeIdLst) {
        this.booktypeIdLst = booktypeIdLst;
    }

    public Date getBeginBookDate() {
        return beginBookDate;
    }

    public void setBeginBookDate(Date beginBookDate) {
        this.beginBookDate = beginBookDate;
    }

    public Date getEndBookDate() {
        return endBookDate;
    }

    public void setEndBookDate(Date endBookDate) {
        this.endBookDate = endBookDate;
    }
}
