-- Host tables that the stand-ins read: the message center's channels and the reports' versions.
CREATE SCHEMA IF NOT EXISTS sys;
CREATE TABLE IF NOT EXISTS sys.t_msg_channel (
    fid BIGINT AUTO_INCREMENT PRIMARY KEY,
    fnumber VARCHAR(50) NOT NULL,
    fname VARCHAR(100) NOT NULL,
    fenable CHAR(1) DEFAULT '1' NOT NULL,
    fseq INT DEFAULT 0 NOT NULL
);
CREATE SCHEMA IF NOT EXISTS hmp;
CREATE TABLE IF NOT EXISTS hmp.t_hrptmc_reporthisversion (
    fid BIGINT AUTO_INCREMENT PRIMARY KEY,
    freportid BIGINT NOT NULL,
    fnumber VARCHAR(100) NOT NULL,
    fname VARCHAR(255) NOT NULL,
    fstartdate DATE NOT NULL,
    fenddate DATE NOT NULL
);
