package com.elrolin.cloudprinter.config;

/**
 * Failure codes that CRHelper hands to the callbacks' failed(long).
 */
public class Code {
    public static final long USER_NOT_EXIST = 1001;
    public static final long USER_PWD_ERROR = 1002;
    public static final long USER_EXIST = 1003;
    public static final long USER_NOT_LOGIN = 1004;
    public static final long INTERNAL_SERVER_ERRER = 1005;
    public static final long FILE_UPLOAD_ERRER = 1006;
}
