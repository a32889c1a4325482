-- Share configurations saved by the report-share form.
CREATE SCHEMA IF NOT EXISTS hmp;
CREATE TABLE IF NOT EXISTS hmp.t_hrptc_reportshareconfig (
    fid BIGINT AUTO_INCREMENT PRIMARY KEY,
    freportid BIGINT NOT NULL,
    fshareuserid BIGINT NOT NULL,
    fesindexid VARCHAR(100),
    fconfig CLOB NOT NULL,
    fcreatetime TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);
