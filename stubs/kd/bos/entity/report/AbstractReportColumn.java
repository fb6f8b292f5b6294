// Stand-in of the form platform (kd.bos), not the platform: a column of a report.
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
}
