-- Tables of the module's records that its SQL reads, with the columns it names.
create table t_ict_relacctrecord (forgid BIGINT, fbooktypeid BIGINT, fperiodid BIGINT);
create table t_ict_relcfrecord (forgid BIGINT, fbooktypeid BIGINT, fperiodid BIGINT);
