/*
 * Parsed reply of a file upload, which FileUploader fills through Gson and then reads for its
 * result and URL.
 */
package com.midero.library.feedback_module.net;

/*******************************
 * 功能描述:上传文件返回的结果
 ******************************/
public class NetUploadFile {
    private NetResult result;
    /**
     * Gson maps JSON keys to field names, so the reply must use the key aliyunUrl; the getter and
     * setter names play no part.
     */
    private String aliyunUrl;

    public NetResult getResult() {
        return result;
    }

    public void setResult(NetResult result) {
        this.result = result;
    }

    public String getAliYunUrl() {
        return aliyunUrl;
    }

    public void setAliYunUrl(String aliYunUrl) {
        this.aliyunUrl = aliYunUrl;
    }

    @Override
    public String toString() {
        return "NetUploadFile{" +
                "result=" + result +
                ", aliYunUrl='" + aliyunUrl + '\'' +
                '}';
    }
}
