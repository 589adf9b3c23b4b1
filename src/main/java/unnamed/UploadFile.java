package unnamed;

/** One file of a multipart upload, under its form field name. */
public class UploadFile {
    private String formName;
    private String filePath;

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
