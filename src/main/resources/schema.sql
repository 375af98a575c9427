CREATE TABLE IF NOT EXISTS user (
    username VARCHAR(64) PRIMARY KEY,
    rank INT NOT NULL DEFAULT 1,
    contribution BIGINT NOT NULL DEFAULT 0,
    contribution_no BIGINT,
    flag_count INT NOT NULL DEFAULT 0,
    coins DECIMAL(12,2) NOT NULL DEFAULT 0,
    partner BIGINT
);

CREATE TABLE IF NOT EXISTS circle (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    title VARCHAR(128),
    active BOOLEAN NOT NULL DEFAULT TRUE,
    enabled BOOLEAN NOT NULL DEFAULT TRUE,
    create_time DATETIME,
    rank INT NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS joined_circle (
    user VARCHAR(64) NOT NULL,
    circle BIGINT NOT NULL,
    rank INT NOT NULL DEFAULT 1,
    contribution BIGINT NOT NULL DEFAULT 0,
    contribution_no BIGINT,
    PRIMARY KEY (user, circle)
);

CREATE TABLE IF NOT EXISTS activity (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    type INT NOT NULL,
    status INT NOT NULL DEFAULT 0,
    frequency INT NOT NULL,
    circle BIGINT,
    quota INT NOT NULL,
    coins INT,
    contribution BIGINT,
    sponsor VARCHAR(64),
    start_time DATETIME NOT NULL,
    end_time DATETIME NOT NULL,
    next_award_time DATETIME
);

CREATE TABLE IF NOT EXISTS activity_result (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    activity BIGINT NOT NULL,
    user VARCHAR(64) NOT NULL,
    circle BIGINT,
    activity_type INT,
    award_coins DECIMAL(12,2),
    award_contribution DECIMAL(12,2),
    sponsor VARCHAR(64),
    num INT,
    award_time DATETIME
);

CREATE TABLE IF NOT EXISTS contribution_history (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user VARCHAR(64) NOT NULL,
    circle BIGINT,
    contribution BIGINT NOT NULL,
    contribution_time DATETIME NOT NULL
);

CREATE TABLE IF NOT EXISTS contribution_no (
    circle BIGINT NOT NULL,
    contribution BIGINT NOT NULL,
    people_number BIGINT NOT NULL,
    PRIMARY KEY (circle, contribution)
);

CREATE TABLE IF NOT EXISTS upgrade_history (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user VARCHAR(64) NOT NULL,
    circle BIGINT,
    rank INT NOT NULL,
    upgrade_time DATETIME
);

CREATE TABLE IF NOT EXISTS article (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    title VARCHAR(512),
    body MEDIUMTEXT,
    brief TEXT,
    image VARCHAR(512),
    author VARCHAR(64),
    partner BIGINT,
    score DOUBLE DEFAULT 0,
    created_time DATETIME,
    last_modified DATETIME,
    tag VARCHAR(512),
    read_coin_count INT,
    from_qk INT,
    from_article_id BIGINT,
    from_author VARCHAR(128),
    from_author_company VARCHAR(256),
    from_url VARCHAR(512),
    from_source VARCHAR(256),
    from_qk_name VARCHAR(256),
    from_sp_num VARCHAR(64),
    from_qk_coder VARCHAR(64),
    from_city VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS article_temp LIKE article;

CREATE TABLE IF NOT EXISTS circle_article (
    article BIGINT NOT NULL,
    circle BIGINT NOT NULL,
    score DOUBLE DEFAULT 0,
    rank INT,
    PRIMARY KEY (article, circle)
);

CREATE TABLE IF NOT EXISTS article_sign (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    partner BIGINT,
    article BIGINT NOT NULL,
    user VARCHAR(64) NOT NULL,
    sign_time DATETIME NOT NULL
);

CREATE TABLE IF NOT EXISTS sp_article_total (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    add_count INT NOT NULL,
    create_time DATETIME,
    partner BIGINT
);

CREATE TABLE IF NOT EXISTS club_user (
    circle BIGINT NOT NULL,
    user VARCHAR(64) NOT NULL,
    expire_time DATETIME,
    is_expired BOOLEAN NOT NULL DEFAULT FALSE,
    is_notice INT NOT NULL DEFAULT 0,
    PRIMARY KEY (circle, user)
);
